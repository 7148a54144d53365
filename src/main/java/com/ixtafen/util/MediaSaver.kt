/*
 * Copies a local media file into shared storage and returns its Uri, or null if it could not be
 * saved. saveMedia picks the path by API level. Below Q, it writes under the external storage root
 * and asks the media scanner to index the file. On Q and above, saveToMediaStore inserts a pending
 * MediaStore row, streams the bytes into it, and then clears the pending flag. buildMediaValues
 * supplies that row's name, type, timestamps and relative folder.
 */
package com.ixtafen.util

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream

object MediaSaver {

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.Q)
    fun saveToMediaStore(
        resolver: ContentResolver,
        sourceFilePath: String,
        dir: String,
        name: String,
        mimeType: String
    ): Uri? {
        val value = buildMediaValues(dir, name, mimeType)
        // IS_PENDING 1 keeps other apps from seeing the item while its bytes are still being
        // written.
        value.put(MediaStore.Images.Media.IS_PENDING, 1)
        // "image/png" goes to Images, "video/mp4" goes to Video, and any other type falls back to
        // Images.
        val uriTarget = if (mimeType == "image/png") {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else if (mimeType == "video/mp4") {
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        // insert returns null when the provider refuses the row, and nothing has been written yet.
        val insertTarget = resolver.insert(uriTarget, value)
            ?: return null

        var outputStream: OutputStream? = null
        var inputStream: FileInputStream? = null
        try {
            outputStream = resolver.openOutputStream(insertTarget)
            if (outputStream != null) {
                inputStream = FileInputStream(sourceFilePath)
                val buf = ByteArray(1024)
                while (true) {
                    val len = inputStream.read(buf)
                    if (len == -1) break
                    outputStream.write(buf, 0, len)
                    outputStream.flush()
                }
            } else {
                return null
            }
            // Clearing first makes the update touch only IS_PENDING. Setting it to 0 publishes the
            // finished item.
            value.clear()
            value.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(insertTarget, value, null, null)

        } catch (e: Exception) {
            // The row is removed on error so that a half-written pending entry is not left behind.
            resolver.delete(insertTarget, null, null)
            return null

        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }
        }
        return insertTarget
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private fun buildMediaValues(dir: String, name: String, mimeType: String): ContentValues {
        val now = System.currentTimeMillis()
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // MediaStore date columns are in seconds, hence the division of milliseconds by 1000.
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000)
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000)
        // The top folder follows the MIME type, as in saveToMediaStore. For example, dir "MyApp"
        // with "image/png" gives Pictures/MyApp, with "video/mp4" gives Movies/MyApp, and with
        // anything else gives DCIM/MyApp.
        val relativePath = StringBuilder(
            if (mimeType == "image/png") {
                Environment.DIRECTORY_PICTURES
            } else if (mimeType == "video/mp4") {
                Environment.DIRECTORY_MOVIES
            } else {
                Environment.DIRECTORY_DCIM
            }
        )
        relativePath.append(File.separator).append(dir)
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath.toString())
        return contentValues
    }

    @JvmStatic
    fun saveMedia(context: Context, sourcePath: String, dir: String, name: String, mimeType: String): Uri? {
        val uri: Uri?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            var file = File(Environment.getExternalStorageDirectory(), dir)
            if (!file.exists()) file.mkdirs()
            file = File(file, name)
            AssetCopier.copy(sourcePath, file.absolutePath)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            uri = Uri.fromFile(file)
            intent.data = uri
            context.sendBroadcast(intent)

        } else {
            val resolver = context.contentResolver
            uri = saveToMediaStore(resolver, sourcePath, dir, name, mimeType)
        }

        return uri
    }
}
