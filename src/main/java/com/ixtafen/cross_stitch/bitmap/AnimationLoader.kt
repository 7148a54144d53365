package com.ixtafen.cross_stitch.bitmap

import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Stream helpers: raw resources (Lottie JSON, textures) and files read whole, bytes written to a
 * file; and the coin mirror's encoding, which is the crypto package's.
 */
object AnimationLoader {
    @JvmStatic
    @Throws(IOException::class)
    fun readBytes(stream: InputStream): ByteArray = stream.readBytes()

    @JvmStatic
    @Throws(IOException::class)
    fun readStream(stream: InputStream): ByteArray = readBytes(stream)

    @JvmStatic
    @Throws(IOException::class)
    fun writeBytes(file: File, bytes: ByteArray) = file.writeBytes(bytes)

    /** The whole stream as UTF-8 text, e.g. a Lottie animation for setAnimationFromJson. */
    @JvmStatic
    @Throws(IOException::class)
    fun fromStream(stream: InputStream): String = String(readBytes(stream), Charsets.UTF_8)
}
