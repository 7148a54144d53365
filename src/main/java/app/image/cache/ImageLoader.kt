/*
 * Coordinates loading images into views. A LoadTask tags its view and is served from BitmapCache
 * when possible; otherwise it is deduplicated through pendingTasks and handed to TaskExecutor.
 * Cache keys are MD5 hex digests of the raw key or path, while pendingTasks and view tags use the
 * raw key. Decoding a file stores the result in BitmapCache, and bitmaps reach views on the main
 * thread via mainHandler.
 */
package app.image.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import app.image.cache.task.LoadTask
import com.ixtafen.glibrary.common.R
import com.ixtafen.img_loader.thread.TaskExecutor
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap

internal object ImageLoader {
    @JvmStatic
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmStatic
    val pendingTasks = ConcurrentHashMap<String, LoadTask>()
    /**
     * One sixteenth of the heap limit in KB, e.g. 256 MB gives 16384; BitmapCache reads it on
     * first use, so later changes don't resize it.
     */
    @JvmStatic
    var maxCacheKb = (Runtime.getRuntime().maxMemory() / 1024).toInt() / 16
    @JvmStatic
    internal val imageTagKey = R.id.imageloader_uri

    @JvmStatic
    fun load(task: LoadTask, checkMemory: Boolean = true) {
        task.tagView()
        // With checkMemory false, the task is dispatched even when a cached copy exists.
        if (checkMemory && loadFromMemory(task)) {
            return
        }
        // A pending task for the same key and view makes this call a no-op. One for another view
        // still runs, so both views get the bitmap, unless that view now shows another key.
        var taskToLoad = pendingTasks[task.key]
        if (taskToLoad != null) {
            if (taskToLoad.bindView == task.bindView) {
                return
            }
            taskToLoad.stale = !taskToLoad.isTagMatching()
        }
        taskToLoad = task
        // Recorded before dispatch, so a task that finishes at once still removes its entry.
        pendingTasks[task.key] = taskToLoad
        if (taskToLoad.isSyncLoad) {
            TaskExecutor.runSync(taskToLoad, taskToLoad.priority)
        } else {
            TaskExecutor.runAsync(taskToLoad, taskToLoad.priority)
        }
    }


    private fun md5(string: String): String =
        MessageDigest.getInstance("MD5").run {
            update(string.toByteArray())
            digest().toHex()
        }
    
    private fun ByteArray.toHex(): String = StringBuilder().apply {
        for (byte in this@toHex) {
            val s = (byte.toInt() and 0xff).toString(16)
            // Pads single-digit values, so byte 0x0a becomes "0a" and each byte yields two hex
            // characters.
            if (s.length == 1) {
                append(0)
            }
            append(s)
        }
    }.toString()

    private fun cacheIfAbsent(key: String, bitmap: Bitmap) {
        // An existing cached bitmap is kept; a non-Bitmap value under this key reads as null and
        // is replaced.
        if (getFromMemory(key) == null) {
            BitmapCache.instance.put(key, bitmap)
        }
    }

    @JvmStatic
    fun loadFromMemory(task: LoadTask): Boolean = getCachedBitmap(task.key)?.also {
        task.applyBitmap(it)
    } != null


    private fun getFromMemory(key: String) = BitmapCache.getBitmap(key)

    @JvmStatic
    fun getCachedBitmap(key: String?) = if (key == null) null else getFromMemory(hashKey(key))

    private fun hashKey(key: String): String {
        return try {
            md5(key)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            // The fallback key is the decimal String.hashCode, so distinct keys may collide.
            key.hashCode().toString()
        }
    }

    @JvmStatic
    fun loadFromFile(url: String) = BitmapFactory.decodeFile(url)?.also {
        cacheIfAbsent(hashKey(url), it)
    }

    @JvmStatic
    fun putBitmap(path: String, bitmap: Bitmap) {
        // Unlike cacheIfAbsent, this replaces any existing entry.
        BitmapCache.instance.put(hashKey(path), bitmap)
    }

    @JvmStatic
    fun removeBitmap(path: String) {
        BitmapCache.instance.remove(hashKey(path))
    }

}
