/*
 * Holds a config value either as one string or as a list of conditional entries whose first
 * effective key wins, and parses it into typed results on demand. A STATIC value with no raw
 * string reads as false, zero or empty without parsing. Otherwise, a parse failure is rethrown as
 * IllegalArgumentException naming the value and the target type.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.param.Condition
import com.ixtafen.config.param.Entry

class StringConfigValue(
        private var ownSource: EwConfigSDK.ValueSource,
        value: String?,
        private val values: ArrayList<Entry<String, Condition>>?,
        fallbackValue: String?
) : OverridableConfigValue() {
    constructor(source: EwConfigSDK.ValueSource, value: String?) :
            this(source, value, null, null)

    constructor(source: EwConfigSDK.ValueSource, values: ArrayList<Entry<String, Condition>>) :
            this(source, null, values, null)

    // An empty or missing value is replaced by the fallback when one is given
    private val rawValue = if (value.isNullOrEmpty() && fallbackValue != null) fallbackValue else value

    /**
     * Goes through asString, which equals readString here because typed reads only run when no
     * override is set.
     */
    private val trimmedValue: String
        get() = asString().trim()

    /**
     * A raw string wins over the list, even when it is empty: for example, value "" with no
     * fallback returns "" without checking entries. Otherwise this returns the key of the first
     * entry whose condition is effective, or empty.
     */
    private fun resolveValue(): String {
        rawValue?.let { return it }
        values?.find { it.value.isEffective() }?.let { return it.key }
        return ""
    }

    override fun readBoolean(): Boolean {
        // With no raw string, a STATIC value returns the default without looking at its entries;
        // values from other sources go on to parse.
        if (ownSource == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return false
        }
        val value = trimmedValue
        return try {
            // toBoolean gives true only for "true" in any letter case, so "1" or "yes" give false.
            value.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", value, "boolean"), e)
        }
    }

    override fun readDouble(): Double {
        if (ownSource == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0.0
        }
        val value = trimmedValue
        return try {
            // An empty resolved string, such as entries with none effective, fails to parse and is
            // rethrown as IllegalArgumentException.
            java.lang.Double.parseDouble(value)
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", value, "double"), e)
        }
    }

    override fun readFloat(): Float {
        if (ownSource == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0f
        }
        val value = trimmedValue
        return try {
            java.lang.Float.parseFloat(value)
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", value, "float"), e)
        }
    }

    override fun readInt(): Int {
        if (ownSource == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0
        }
        val value = trimmedValue
        return try {
            // parseInt rejects values outside Int range, such as "3000000000", and those land in
            // the catch.
            Integer.parseInt(value)
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", value, "int"), e)
        }
    }

    override fun readLong(): Long {
        if (ownSource == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0
        }
        val value = trimmedValue
        return try {
            java.lang.Long.parseLong(value)
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", value, "long"), e)
        }
    }

    override fun readString(): String {
        if (ownSource == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return ""
        }
        return resolveValue()
    }

    override fun readSource(): EwConfigSDK.ValueSource {
        return ownSource
    }

    override fun toString(): String {
        return asString()
    }

    /**
     * Changes this value's own source; setting the inherited source only affects later overrides.
     */
    fun setValueSource(source: EwConfigSDK.ValueSource) {
        this.ownSource = source
    }
}
