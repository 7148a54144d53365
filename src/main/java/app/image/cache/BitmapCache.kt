/*
 * Keeps decoded bitmaps and SizedValue entries in an LRU cache measured in KB. Separately, it
 * records per-key KB that callers report through addBitmap, releaseBitmap and replaceBitmap, and
 * sums them into currentSize. Cache capacity is then shrunk to the full budget minus that sum, so
 * reported usage and cached entries share one budget. Capacity changes go through the overridden
 * resize, which keeps capacity at no less than a quarter of the budget and empties the cache when
 * asked for that little. Removals are passed to soft-referenced listeners.
 */
package app.image.cache

import android.graphics.Bitmap
import android.os.Build
import android.util.LruCache
import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.HashSet

class BitmapCache private constructor() : LruCache<String, Any>(ImageLoader.maxCacheKb) {

    companion object {
        @JvmField
        val instance = BitmapCache()
        /**
         * Sum of all values in sizesByKey, in KB; each update path adjusts it together with the
         * map.
         */
        private var currentSize = 0//当前大小
        /**
         * Full budget, fixed at first use; unlike maxSize(), which returns the current, possibly
         * shrunk capacity.
         */
        private val maxSize = ImageLoader.maxCacheKb//最大大小
        private val sizesByKey = HashMap<String, Int>(4)//使用记录
        /**
         * A listener held only here can be cleared by the collector; cleared ones are skipped when
         * notifying.
         */
        private var listeners = HashSet<SoftReference<CacheListener<String>>>()//变化监听

        /**
         * 删除一个key的占用记录，如果传null做全部删除
         */
        @JvmStatic
        fun removeKeySize(key: String?) {
            if (key == null)
                sizesByKey.clear()
            else
                sizesByKey.remove(key)
            // Recomputed from the remaining records rather than subtracted, e.g. records a:100 and
            // b:50 with a removed give 50.
            val size = sizesByKey.values.fold(0) { acc, i -> acc + i }
            currentSize = size
            if (android.os.Build.VERSION.SDK_INT > 21) {
                instance.resize(maxSize - size)
            }
        }

        /**
         * 获取一张图片，获取后不会改变占用记录
         */
        @JvmStatic
        fun getBitmap(key: String): Bitmap? = when (val value = instance[key]) {
            is Bitmap -> value
            else -> null
        }

        /**
         * 释放一张图片，释放后会减少该key记录的占用大小
         */
        @JvmStatic
        fun releaseBitmap(res: Bitmap?, key: String) {
            if (res == null) return
            val current = currentSize
            val size = instance.sizeOfValue(res)
            val subSize = sizesByKey[key]
            if (subSize == null) return
            // A record never goes negative: with 30 KB recorded and a 50 KB bitmap, the record
            // becomes 0 and only 30 KB leave currentSize.
            if (subSize >= size) {
                sizesByKey[key] = subSize - size
                currentSize = current - size
            } else {
                sizesByKey[key] = 0
                currentSize = current - subSize
            }
            if (android.os.Build.VERSION.SDK_INT > 21) {
                instance.resize(maxSize - currentSize)
            }
        }

        /**
         * 替换一个资源，按新旧资源的大小差调整该key记录的占用大小
         * @param res0 新的资源
         * @param res1 被替换的旧资源
         */
        @JvmStatic
        fun replaceBitmap(res0: Bitmap?, res1: Bitmap?, key: String = "default") {
            if (res0 == null && res1 == null) return
            if (res0 == null) {
                releaseBitmap(res1, key)
            } else if (res1 == null) {
                addBitmap(res0, key)
            } else {
                val current = currentSize
                val size0 = instance.sizeOfValue(res0)
                val size1 = instance.sizeOfValue(res1)
                val subSize = sizesByKey[key] ?: 0
                // E.g. record 100, new 40 KB, old 60 KB gives 80; record 10, new 5, old 30 gives
                // -15, which clamps to 0 and removes just the 10.
                val newSize = subSize + size0 - size1
                if (newSize > 0) {
                    sizesByKey[key] = newSize
                    currentSize = current + size0 - size1
                } else {
                    sizesByKey[key] = 0
                    currentSize = current - subSize
                }
                if (android.os.Build.VERSION.SDK_INT > 21) {
                    instance.resize(maxSize - currentSize)
                } else {
                    // On SDK 21 and below the capacity stays as is and entries are trimmed
                    // instead.
                    instance.trimToSize(instance.maxSize() - currentSize)
                }
            }
        }

        /**
         * 添加一个资源，会增加该key记录的占用大小
         */
        @JvmStatic
        fun addBitmap(res: Bitmap?, key: String) {
            if (res == null) return
            val sizeOfValue = instance.sizeOfValue(res)
            // Only the record grows; the bitmap itself is not put into the cache.
            sizesByKey[key] = sizeOfValue + (sizesByKey[key] ?: 0)
            currentSize += sizeOfValue
            if (android.os.Build.VERSION.SDK_INT > 21) {
                instance.resize(maxSize - currentSize)
            } else {
                instance.trimToSize(instance.maxSize() - currentSize)
            }
        }
    }

    /**
     * KB with integer division, so a bitmap under 1 KB counts as 0; e.g. a 1000x1000 ARGB_8888
     * bitmap has 4000 rowBytes, giving 4000*1000/1024 = 3906. Other types count 0.
     */
    private fun sizeOfValue(res: Any?): Int =
        when (res) {
            is Bitmap -> if (Build.VERSION.SDK_INT < 19 || res.isRecycled) {
                res.rowBytes * res.height / 1024
            } else {
                res.allocationByteCount / 1024
            }
            is SizedValue -> res.size()
            else -> 0
        }

    /**
     * LruCache sums this per entry against its capacity, so it must use the same KB unit as the
     * budget.
     */
    override fun sizeOf(key: String, value: Any?) = if (value != null) sizeOfValue(value) else 0
    override fun entryRemoved(evicted: Boolean, key: String, oldValue: Any, newValue: Any?) {
        listeners.forEach { it.get()?.onEntryRemoved(evicted, key, oldValue, newValue) }
    }

    override fun resize(newMaxSize: Int) {
        // E.g. with a 4096 KB budget, asking for 2000 applies as is, while asking for 900 sets
        // capacity to 1024 and evicts every entry.
        if (newMaxSize > maxSize / 4) {
            super.resize(newMaxSize)
        } else {
            if (newMaxSize != maxSize()) super.resize(maxSize / 4)
            evictAll()
        }
    }
}
