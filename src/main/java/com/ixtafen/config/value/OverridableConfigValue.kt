package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK

/**
 * Every accessor returns the override's value when one is set, else the subclass's own read.
 */
abstract class OverridableConfigValue : ConfigValue() {
    var overridden = false
    private var overrideValue: OverridableConfigValue? = null
    /**
     * Only applies to overrides created later by trySetValue; defaults to LOCAL.
     */
    private var overrideSource: EwConfigSDK.ValueSource = EwConfigSDK.ValueSource.LOCAL

    /**
     * Reading this clears the override, so a second read returns null.
     */
    fun detachOverride(): OverridableConfigValue? {
        val o = overrideValue
        overrideValue = null
        return o
    }

    override fun asBoolean(): Boolean {
        return overrideValue?.asBoolean() ?: readBoolean()
    }

    override fun asDouble(): Double {
        return overrideValue?.asDouble() ?: readDouble()
    }

    override fun asFloat(): Float {
        return overrideValue?.asFloat() ?: readFloat()
    }

    override fun asInt(): Int {
        return overrideValue?.asInt() ?: readInt()
    }

    override fun asLong(): Long {
        return overrideValue?.asLong() ?: readLong()
    }

    override fun asString(): String {
        return overrideValue?.asString() ?: readString()
    }

    protected abstract fun readBoolean(): Boolean
    protected abstract fun readDouble(): Double
    protected abstract fun readFloat(): Float
    protected abstract fun readInt(): Int
    protected abstract fun readLong(): Long
    protected abstract fun readString(): String
    protected abstract fun readSource(): EwConfigSDK.ValueSource

    /**
     * Reading gives the override's own source when one is set, else the underlying one; writing
     * sets only the source of overrides created later by trySetValue.
     */
    override var source: EwConfigSDK.ValueSource
        get() = overrideValue?.source ?: readSource()
        set(value) {
            overrideSource = value
        }

    /**
     * Stores a value only while overridden is true, replacing any earlier override; clearing the
     * flag leaves an existing override in place.
     */
    override fun trySetValue(value: String): Boolean {
        if (overridden) {
            overrideValue = StringConfigValue(overrideSource, value)
        }
        return overridden
    }
}
