package com.ixtafen.policy.state

import android.content.Context
import com.ixtafen.policy.util.PolicyPrefs

/**
 * A persisted state value under [name] (1 = the policy was agreed) with its own one-time flag
 * bits, kept apart so setting the state never clears a flag.
 */
class PolicyStateRecord(context: Context, val name: String) {
    private val context = context.applicationContext ?: context
    var state: Long = PolicyPrefs.getLong(this.context, name, 0L)
        private set
    private var flags: Long = PolicyPrefs.getLong(this.context, "${name}_flags", 0L)

    fun setState(state: Long) {
        this.state = state
        PolicyPrefs.putLong(context, name, state)
    }

    /**
     * Runs [block] only while [flag] is unset, and sets the flag when the block returns true.
     */
    fun runOnceForFlag(flag: Int, block: () -> Boolean) {
        if (flags and flag.toLong() != 0L) return
        if (block()) {
            flags = flags or flag.toLong()
            PolicyPrefs.putLong(context, "${name}_flags", flags)
        }
    }
}
