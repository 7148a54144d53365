package com.ixtafen.policy.util

import android.content.Context
import androidx.annotation.RawRes

object RawResourceReader {

    /**
     * The raw resource as UTF-8 text, or null when it can't be read.
     */
    fun read(context: Context, @RawRes id: Int): String? = try {
        context.resources.openRawResource(id).bufferedReader(Charsets.UTF_8).use { it.readText() }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
