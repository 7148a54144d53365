/*
 * Persists Long bit flags through a PrefValue that defaults to initFlags until something is
 * stored. The BitFlags methods convert their Number argument to Long and delegate to the typed
 * methods, which OR bits in and test them with AND.
 */
package app.prefs.flags

import android.content.Context
import app.prefs.PrefValue
import app.prefs.flags.api.BitFlags

class LongFlags(context: Context, spName: String, initFlags: Long = 0L) : BitFlags {
    private val storeFlags = PrefValue(context, spName, defaultValue = initFlags)

    override fun isSet(flags: Number, block: (() -> Unit)?): Boolean {
        // toLong truncates non-integer Numbers; for example, 3.7 becomes 3, which tests bits 0b11.
        return hasFlags(flags.toLong(), block)
    }

    override fun setIfUnset(flags: Number, block: (() -> Boolean)?): Boolean {
        return addFlagsIfUnset(flags.toLong(), block)
    }

    fun addFlags(f: Long) {
        val flags = storeFlags.getValue()
        storeFlags.setValue(f or flags)
    }

    fun hasFlags(f: Long, block: (() -> Unit)? = null): Boolean {
        val hasFlags = (storeFlags.getValue() and f) == f
        if (hasFlags && block != null) block()
        return hasFlags
    }

    // Returns whether none of the flags is set; adds them when block returns true
    fun addFlagsIfUnset(f: Long, block: (() -> Boolean)? = null): Boolean {
        // This is false as soon as any bit of f is already set.
        val unset = (storeFlags.getValue() and f) == 0L
        if (unset && block != null && block()) {
            addFlags(f)
        }
        return unset
    }

    fun clear() {
        // Writes 0L, which also stores the key when it was absent.
        storeFlags.setValue(0L)
    }
}
