package com.ixtafen.config.util

import java.io.File

object FileUtils {
    /**
     * The file's UTF-8 text, or null when it cannot be read.
     */
    fun readText(file: File): String? = try {
        file.readText(Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
