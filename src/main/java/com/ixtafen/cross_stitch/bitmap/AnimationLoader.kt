package com.ixtafen.cross_stitch.bitmap

import java.io.File
import java.io.InputStream

/**
 * Reads raw files and streams whole, and writes bytes to a file.
 */
object AnimationLoader {

    @JvmStatic
    fun readBytes(input: InputStream): ByteArray = input.readBytes()

    @JvmStatic
    fun readStream(input: InputStream): ByteArray = readBytes(input)

    @JvmStatic
    fun writeBytes(file: File, bytes: ByteArray) = file.writeBytes(bytes)
}
