/*
 * Gives each distinct string key a stable integer index in first-seen order. It packs sets of keys
 * into LongArray bit masks of 64 indices per word. toBitMask registers unseen keys as a side
 * effect, and isBitSet reads a mask back by index.
 */
package app.boot.stats

object KeyIndexer {

    val instance get() = this

    object LongSetConverter {
        fun toBitMask(keys: Iterable<String>) = KeyIndexer.toBitMask(keys)
    }

    private val indexByKey = HashMap<String, Int>(128)
    private var nextIndex = 0

    fun registerKey(key: String) {
        getIndex(key)
    }

    fun toBitMask(keys: Iterable<String>): LongArray {
        // 长度按登记新键之前的数量计算
        val wordCount = (indexByKey.size + keys.count() + 63) / 64
        val bits = LongArray(wordCount)

        keys.forEach { key ->
            val idx = getIndex(key)
            val word = idx / 64
            val bit = idx % 64
            if (word < bits.size) {
                bits[word] = bits[word] or (1L shl (bit - 1))
            }
        }
        return bits
    }

    fun isBitSet(bits: LongArray, idx: Int): Boolean {
        val word = idx / 64
        val bit = idx % 64
        if (word >= bits.size) return false
        return (bits[word] and (1L shl (bit - 1))) != 0L
    }

    fun getIndex(key: String): Int {
        // A known key keeps its index and a new key takes nextIndex, so a duplicate never uses a
        // second slot.
        val result = indexByKey[key] ?: nextIndex++
        indexByKey[key] = result
        return result
    }
}
