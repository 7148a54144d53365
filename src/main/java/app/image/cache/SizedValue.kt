/*
 * Base for cache values that report their own size in KB to BitmapCache.
 */
package app.image.cache

abstract class SizedValue {
    abstract fun size(): Int
}
