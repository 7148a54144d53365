package app.prefs.flags.api

/**
 * A set of bits: isSet runs block when every bit of flags is set; setIfUnset returns whether
 * none is set, and sets them when block returns true.
 */
interface BitFlags {
    fun isSet(flags: Number, block: (() -> Unit)? = null): Boolean
    fun setIfUnset(flags: Number, block: (() -> Boolean)? = null): Boolean
}
