/*
 * Holds Long bit flags in memory only, with no storage, and notifies ValueListeners whenever a set
 * bit is newly added. The BitFlags methods convert their argument to Long and delegate to the
 * typed methods.
 */
package app.prefs.flags

import app.prefs.flags.api.BitFlags
import com.ixtafen.notifier.Notifier
import com.ixtafen.notifier.ValueListener

class ObservableLongFlags : Notifier<ValueListener<Long>>(), BitFlags {
    private var bits: Long = 0

    override fun isSet(flags: Number, block: (() -> Unit)?): Boolean {
        return hasFlags(flags.toLong(), block)
    }

    override fun setIfUnset(flags: Number, block: (() -> Boolean)?): Boolean {
        return addFlagsIfUnset(flags.toLong(), block)
    }

    fun addFlags(value: Long) {
        // Listeners are notified only when at least one bit is new. With bits 0b0101, adding
        // 0b0100 changes nothing, while adding 0b0110 gives 0b0111 and one notification.
        if ((bits and value) != value) {
            bits = bits or value
            // Listeners receive the full new bit set, not just the added bits.
            notifyListeners { onValueChanged(bits, this@ObservableLongFlags) }
        }
    }

    fun hasFlags(value: Long, block: (() -> Unit)? = null): Boolean {
        val hasFlags = (bits and value) == value
        if (hasFlags && block != null) block()
        return hasFlags
    }

    // Returns whether none of the flags is set; adds them when block returns true
    fun addFlagsIfUnset(value: Long, block: (() -> Boolean)? = null): Boolean {
        val unset = (bits and value) == 0L
        // The block runs only when no bit is set, and addFlags then notifies the listeners.
        if (unset && block != null && block()) {
            addFlags(value)
        }
        return unset
    }
}
