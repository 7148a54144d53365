/*
 * Collects bytes in a growable in-memory array and hands them back as a copy through toByteArray
 * or as UTF-8 text through toString. Every append first calls ensureCapacity for the bytes it
 * needs, stores them at index size and then advances size, so size always marks the end of valid
 * data. The OutputStream write overrides are synchronized, and writeByte, writeBytes, writeShort,
 * writeInt and writeChar append the same way.
 */
package com.ixtafen.cross_stitch.codec

import java.io.OutputStream
import java.nio.ByteOrder
import java.nio.charset.Charset

class ByteOutputStream(
    initialSize: Int,
) : OutputStream() {
    /**
     * Count of valid bytes; slots from size up to buffer.size are spare capacity.
     */
    @get:Synchronized
    var size: Int = 0
        private set

    private var buffer: ByteArray

    init {
        if (initialSize<0) throw IllegalArgumentException("Negative initial size: $initialSize")
        buffer = ByteArray(initialSize)
    }

    private fun ensureCapacity(minCapacity: Int) {
        // Compared by subtraction; grow is only called when the request exceeds the current array.
        if (minCapacity - buffer.size > 0) grow(minCapacity)
    }

    private fun grow(minCapacity: Int) {
        val old = buffer
        // Doubling keeps appends amortised, e.g. a 10-byte buffer needing 11 becomes 20; a 0-byte
        // buffer doubles to 0, so minCapacity is taken instead.
        var newCapacity = old.size shl 1
        if (newCapacity - minCapacity < 0) newCapacity = minCapacity
        // A negative result means the doubling overflowed Int; a negative minCapacity means the
        // request itself overflowed and cannot be met.
        if (newCapacity < 0) {
            if (minCapacity < 0) throw OutOfMemoryError()
            newCapacity = Int.MAX_VALUE
        }
        buffer = ByteArray(newCapacity)
        // Only the first size bytes are valid, so only those are carried over.
        System.arraycopy(old, 0, buffer, 0, size)
    }

    @Synchronized
    fun toByteArray(): ByteArray = ByteArray(size).apply {
        System.arraycopy(buffer, 0, this, 0, size)
    }

    @Synchronized
    override fun write(b: Int) {
        ensureCapacity(size + 1)
        buffer[size] = b.toByte()
        size += 1
    }

    @Synchronized
    override fun write(b: ByteArray, offset: Int, length: Int) {
        when {
            // Rejects ranges outside b before anything is copied, e.g. a 4-byte array with offset
            // 2 and length 3 gives 5 - 4 > 0 and throws.
            offset < 0 || offset > b.size || length < 0 ||
                (offset + length) - b.size > 0 -> throw IndexOutOfBoundsException()
        }
        ensureCapacity(size + length)
        System.arraycopy(b, offset, buffer, size, length)
        size += length
    }

    fun writeByte(b: Byte) {
        ensureCapacity(size + 1)
        buffer[size] = b
        size += 1
    }

    fun writeBytes(value: ByteArray) {
        val length = value.size
        ensureCapacity(size + length)
        System.arraycopy(value, 0, buffer, size, length)
        size += length
    }

    fun writeChar(c: Char) = writeShort(c.code)

    // On little-endian hosts the high byte is written first
    fun writeInt(value: Int) {
        ensureCapacity(size + 4)
        if (littleEndian) {
            buffer[size + 0] = (value shr 24).toByte()
            buffer[size + 1] = (value shr 16).toByte()
            buffer[size + 2] = (value shr 8).toByte()
            buffer[size + 3] = value.toByte()
        } else {
            buffer[size + 0] = value.toByte()
            buffer[size + 1] = (value shr 8).toByte()
            buffer[size + 2] = (value shr 16).toByte()
            buffer[size + 3] = (value shr 24).toByte()
        }
        size += 4
    }

    fun writeShort(value: Int) {
        ensureCapacity(size + 2)
        if (littleEndian) {
            // Only the low 16 bits of value are stored; ushr keeps higher bits from shifting into
            // the high byte.
            buffer[size] = (value ushr 8).toByte()
            buffer[size + 1] = value.toByte()
        } else {
            buffer[size] = value.toByte()
            buffer[size + 1] = (value ushr 8).toByte()
        }
        size += 2
    }

    @Synchronized
    override fun toString(): String = String(buffer, 0, size, Charsets.UTF_8)

    companion object {
        // Read once from the host, it picks the byte order used by writeShort and writeInt.
        private val littleEndian = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN
        private val charset = Charset.forName("UTF8")
    }
}
