/*
 * Reads a whole JSON document from an app asset or a file into a JSONObject. Both methods read the
 * text line by line and parse it once at the end, then close each stream layer in finally. Any
 * read or parse error is printed and swallowed. On failure, the asset reader returns an empty
 * object and the file reader returns null, so callers must handle these two cases differently.
 */
package com.ixtafen.util

import android.content.Context

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import org.json.JSONObject

object JsonAssetLoader {

    @JvmStatic
    fun readAssetJson(context: Context, assetsName: String): JSONObject {
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var br: BufferedReader? = null
        // Starts as an empty object, so a missing asset or malformed JSON yields {} rather than an
        // exception.
        var result = JSONObject()
        val builder = StringBuilder()

        try {
            inputStream = context.assets.open(assetsName)
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            br = BufferedReader(inputStreamReader)

            // readLine strips line terminators, so lines are joined with nothing between them.
            // Inside JSON, whitespace between tokens is not needed.
            var line = br.readLine()
            while (line != null) {
                builder.append(line)
                line = br.readLine()
            }
            result = JSONObject(builder.toString())

        } catch (e: Exception) {
            e.printStackTrace()

        } finally {
            // Each close has its own try, so one failing close does not skip the rest.
            try {
                inputStream?.close()
            } catch (e: IOException) {}

            try {
                inputStreamReader?.close()
            } catch (e: IOException) {}

            try {
                br?.close()
            } catch (e: IOException) {}
        }

        return result
    }

    @JvmStatic
    fun readJsonFile(file: File): JSONObject? {
        var fis: FileInputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var br: BufferedReader? = null
        // Stays null unless parsing succeeds, which makes a missing or malformed file
        // distinguishable from an empty object.
        var result: JSONObject? = null
        val builder = StringBuilder()

        try {
            fis = FileInputStream(file)
            inputStreamReader = InputStreamReader(fis, "UTF-8")
            br = BufferedReader(inputStreamReader)

            var line = br.readLine()
            while (line != null) {
                builder.append(line)
                line = br.readLine()
            }
            result = JSONObject(builder.toString())

        } catch (e: Exception) {
            e.printStackTrace()

        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {}

            try {
                inputStreamReader?.close()
            } catch (e: IOException) {}

            try {
                br?.close()
            } catch (e: IOException) {}
        }

        return result
    }

}

/**
 * Extension shortcuts that forward to the loader with identical results.
 */
fun Context.readAssetJson(assetsName: String): JSONObject = JsonAssetLoader.readAssetJson(this, assetsName)

fun File.readJsonFile(): JSONObject? = JsonAssetLoader.readJsonFile(this)
