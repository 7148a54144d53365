package com.ixtafen.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Copies files, bundled assets and uris to files, and saves bitmaps as PNG. Each returns false on
 * failure and leaves no half-written target behind.
 */
object AssetCopier {

    @JvmStatic
    fun copy(src: String, dst: String): Boolean = write(File(dst)) { FileInputStream(src) }

    @JvmStatic
    fun copyFile(src: String, dst: String): Boolean = copy(src, dst)

    @JvmStatic
    fun copyAsset(context: Context, assetName: String, file: File): Boolean =
        write(file) { context.assets.open(assetName) }

    /**
     * [uri] is a content:// or file:// uri, an absolute path, or else a path inside the assets.
     */
    @JvmStatic
    fun copyFromUri(context: Context, uri: String, dest: File): Boolean = write(dest) {
        when {
            uri.startsWith("content://") || uri.startsWith("file://") ->
                context.contentResolver.openInputStream(Uri.parse(uri))
            uri.startsWith("/") -> FileInputStream(uri)
            else -> context.assets.open(uri)
        }
    }

    @JvmStatic
    fun copyToFile(context: Context, uri: String, dest: File): Boolean = copyFromUri(context, uri, dest)

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, file: File): Boolean =
        writeTo(file) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

    private fun write(file: File, open: () -> InputStream?): Boolean = try {
        open()?.use { input -> writeTo(file) { input.copyTo(it); true } } ?: false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    private fun writeTo(file: File, body: (FileOutputStream) -> Boolean): Boolean {
        file.parentFile?.mkdirs()
        val temp = File(file.path + ".tmp")
        return try {
            val ok = FileOutputStream(temp).use(body)
            ok && (!file.exists() || file.delete()) && temp.renameTo(file)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            temp.delete()
        }
    }
}
