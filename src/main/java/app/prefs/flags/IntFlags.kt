/*
 * Keeps Int bit flags in one stored PrefValue that defaults to 0. Adding ORs bits into the stored
 * value, and checks read it back and test bits with AND.
 */
package app.prefs.flags

import android.content.Context
import app.prefs.PrefValue

class IntFlags(context: Context, spName: String) {
    private val storeFlags = PrefValue(context, spName, defaultValue = 0)

    fun addFlags(f: Int) {
        val flags = storeFlags.getValue()
        storeFlags.setValue(f or flags)
    }

    fun addFlag(f: Int) = addFlags(f)

    fun hasFlag(f: Int) = hasFlags(f)

    fun hasFlags(f: Int, block: (() -> Unit)? = null): Boolean {
        // This is true only when every bit of f is set, so an f of 0 always gives true.
        val hasFlags = (storeFlags.getValue() and f) == f
        if (hasFlags && block != null) block()
        return hasFlags
    }

    // Returns whether none of the flags is set; adds them when block returns true
    fun addFlagsIfUnset(f: Int, block: (() -> Boolean)? = null): Boolean {
        // A mask that is only partly set counts as not unset, so the block is not run and nothing
        // is added.
        val unset = (storeFlags.getValue() and f) == 0
        if (unset && block != null && block()) {
            addFlags(f)
        }
        return unset
    }
}
