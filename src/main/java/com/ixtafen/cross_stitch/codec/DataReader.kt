/*
 * Reads back the layout DataWriter produces: compact length prefixes, booleans packed four per
 * byte, two-byte chars and four-byte ints preceded by zero padding. The reader keeps a single
 * ByteBuffer position, so calls must come in the same order as the matching write calls.
 * Multi-byte values use ByteBuffer's default big-endian order. Each array reader decodes a length
 * and then calls checkRemaining before allocating.
 */
package com.ixtafen.cross_stitch.codec

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

class DataReader(byteArray: ByteArray) {
    private val buffer = ByteBuffer.wrap(byteArray)

    private fun checkRemaining(bytes: Long) {
        // Taking a Long keeps n * 4 and n * 2 from overflowing, so a corrupt length fails here
        // instead of allocating a huge array.
        if (bytes > buffer.remaining()) throw BufferUnderflowException()
    }

    private fun align(n: Int) {
        // E.g. position 5 with n 4 gives rem 1, so the position moves on to 8.
        val rem = buffer.position()%n
        if (rem!=0) {
            buffer.position(buffer.position() + n - rem)
        }
    }

    // One byte below 0xfe, 0xfe followed by a 16-bit length, or 0xff followed by a 32-bit length
    private fun readLength(): Int {
        // Masking makes the byte unsigned; bytes fe 01 00 decode to 256.
        var len = 0xff and buffer.get().toInt()
        if (len>=0xfe) {
            len = when (len) {
                0xfe -> buffer.char.code
                else -> buffer.int
            }
        }
        // Only the 32-bit form can be negative.
        if (len < 0) throw BufferUnderflowException()
        return len
    }

    // Booleans are packed four to a byte, in the low bits
    fun readBooleanArray(): BooleanArray {
        val n = readLength()
        // E.g. n 10 needs 3 bytes; element 6 is bit 2 of byte 1.
        checkRemaining((n.toLong() + 3) / 4)
        return BooleanArray(n).apply result@{
            ByteArray((n + 3) / 4).apply {
                buffer.get(this)
                for (i in 0 until n) {
                    val i3 = i / 4
                    val i4 = i % 4
                    this@result[i] = 0 != this[i3].toInt() and (1 shl i4)
                }
            }
        }
    }

    fun readBooleanMatrix(): Array<BooleanArray> {
        val n = readLength()
        // Each row carries at least a one-byte length prefix, so n rows need at least n bytes.
        checkRemaining(n.toLong())
        return Array(n) {
            readBooleanArray()
        }
    }

    fun readBooleanCube(): Array<Array<BooleanArray>> {
        val n = readLength()
        checkRemaining(n.toLong())
        return Array(n) {
            readBooleanMatrix()
        }
    }

    fun readCharArray(): CharArray {
        val n = readLength()
        checkRemaining(n.toLong() * 2)
        return CharArray(n).apply {
            // The view starts at the current position but does not move it, hence the manual
            // advance.
            buffer.asCharBuffer().get(this)
            buffer.position(buffer.position() + n*2)
        }
    }

    fun readCharMatrix(): Array<CharArray> {
        val n = readLength()
        checkRemaining(n.toLong())
        return Array(n) {
            readCharArray()
        }
    }

    fun readInt() = buffer.int

    fun readIntArray(): IntArray {
        val n = readLength()
        checkRemaining(n.toLong() * 4)
        return IntArray(n).apply {
            // Skips the zero padding writeIntArray puts after the length, counted from the start
            // of the array.
            align(4)
            buffer.asIntBuffer().get(this)
            buffer.position(buffer.position() + n*4)
        }
    }

    fun <T> readList(func: () -> T): ArrayList<T> {
        val n = readLength()
        // Capacity is capped by the remaining bytes so a corrupt length cannot preallocate a huge
        // list; func must read each element from this reader.
        return ArrayList<T>(minOf(n, buffer.remaining())).apply {
            repeat(n) {
                add(func())
            }
        }
    }
}
