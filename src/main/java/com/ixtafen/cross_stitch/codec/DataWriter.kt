/*
 * Serialises booleans, chars, ints and lists into a ByteOutputStream in the layout DataReader
 * expects. Each collection starts with a compact length from writeLength, and nested arrays repeat
 * that per level. Int arrays are padded with zeros after their length so the values begin at a
 * multiple of four bytes from the start of the output. getByteArray returns a copy of everything
 * written so far.
 */
package com.ixtafen.cross_stitch.codec

class DataWriter(initialSize: Int) {
    private val output = ByteOutputStream(initialSize)

    private fun align(n: Int) {
        // E.g. output size 5 with n 4 gives rem 1, so three zero bytes are added.
        val rem = output.size%n
        if (rem!=0) {
            repeat(n - rem) {
                output.write(0)
            }
        }
    }

    // One byte below 0xfe, 0xfe followed by a 16-bit length, or 0xff followed by a 32-bit length
    private fun writeLength(n: Int) {
        when {
            // E.g. 300 is written as 0xfe followed by two bytes, and 70000 as 0xff followed by
            // four.
            n < 0xfe -> output.writeByte(n.toByte())
            n <= 0xffff -> {
                output.writeByte(0xfe.toByte())
                output.writeShort(n)
            }
            else -> {
                output.write(0xff)
                output.writeInt(n)
            }
        }
    }

    fun getByteArray() = output.toByteArray().also {
        output.close()
    }

    // Booleans are packed four to a byte, in the low bits
    fun writeBooleanArray(value: BooleanArray) {
        writeLength(value.size)
        // Bit i % 4 of byte i / 4 holds element i, so 10 booleans take 3 bytes.
        ByteArray((value.size + 3) / 4).apply {
            for (i in value.indices) {
                if (value[i]) this[i / 4] =
                    (this[i / 4].toInt() or (1 shl (i % 4))).toByte()
            }
            output.writeBytes(this)
        }
    }

    fun writeBooleanMatrix(value: Array<BooleanArray>) {
        writeLength(value.size)
        for (x in value) {
            writeBooleanArray(x)
        }
    }

    fun writeBooleanCube(value: Array<Array<BooleanArray>>) {
        writeLength(value.size)
        for (x in value) {
            writeBooleanMatrix(x)
        }
    }

    fun writeCharArray(value: CharArray) {
        writeLength(value.size)
        for (c in value) {
            output.writeChar(c)
        }
    }

    fun writeCharMatrix(value: Array<CharArray>) {
        writeLength(value.size)
        for (x in value) {
            writeCharArray(x)
        }
    }

    fun writeInt(value: Int) {
        output.writeInt(value)
    }

    fun writeIntArray(value: IntArray) {
        writeLength(value.size)
        // Padding sits between the length and the values, matching the skip in
        // DataReader.readIntArray.
        align(4)
        for (n in value) {
            writeInt(n)
        }
    }

    fun <T> writeList(value: List<T>, func: (T)->Unit) {
        // The count and the iteration both come from this copy; func must write each element
        // through this writer.
        value.toMutableList().apply {
            writeLength(size)
            for (n in this) {
                func(n)
            }
        }
    }
}
