/*
 * Downloads a URL with a blocking HTTP GET into a temporary file, then moves that file onto the
 * target, so the target is replaced only after the whole body has been read. download returns true
 * on success. It returns false on a null URL, a non-200 status or any exception. The optional
 * callback gets the URL on success, or the URL plus the error message on failure.
 */
package com.ixtafen.util

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object FileDownloader {

    @JvmStatic
    fun download(url: String?, file: File, context: Context? = null, callback:((url: String) -> Unit)? = null): Boolean {
        if (url == null) {
            return false
        }
        // Without a context, the temp file sits beside the target. With one, it goes into
        // cacheDir/temp, so a target a/b.zip becomes cacheDir/temp/b.zip.temp.
        var tempFile = if (context == null) {
            File("${file.absolutePath}.temp")
        } else {
            val tempRoot = File(context.cacheDir, "temp")
            if (!tempRoot.exists()) {
                tempRoot.mkdirs()
            }
            File(tempRoot, "${file.name}.temp")
        }
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10 * 1000
            connection.readTimeout = 10 * 1000
            connection.doInput = true
            connection.doOutput = false
            connection.requestMethod = "GET"
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.inputStream
                fos = FileOutputStream(tempFile)
                val buffer = ByteArray(1024)
                var len = inputStream.read(buffer)
                while (len != -1) {
                    fos.write(buffer, 0, len)
                    fos.flush()
                    len = inputStream.read(buffer)
                }
                if (file.exists()){
                    file.delete()
                }
                // renameTo fails across file systems, such as the cache dir and external storage,
                // so the data is copied and the temp file deleted instead.
                if (!tempFile.renameTo(file)) {
                    tempFile.copyTo(file, overwrite = true)
                    tempFile.delete()
                }
            } else {
                // A non-200 status returns without calling the callback. The finally block still
                // disconnects.
                return false
            }

            if (callback != null) {
                callback(url)
            }

            return true

        } catch (e: Exception) {
            if (callback != null) {
                callback("$url\t${e.message}")
            }
            e.printStackTrace()

        } finally {
            connection?.disconnect()
            try {
                inputStream?.close()
                fos?.close()
            } catch (e: IOException) {}
        }

        return false
    }

}
