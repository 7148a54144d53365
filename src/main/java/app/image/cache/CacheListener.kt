/*
 * Callback that BitmapCache invokes for each entry it removes or replaces.
 */
package app.image.cache

interface CacheListener<T> {
    fun onEntryRemoved(evicted: Boolean, key: T, oldValue: Any?, newValue: Any?)
}
