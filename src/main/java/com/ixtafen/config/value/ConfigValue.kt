/*
 * Base for config values: typed accessors, a source, and trySetValue for subclasses. The string
 * form drives getStringValue, toString and equality, so two values holding the same text are equal
 * across subclasses.
 */
package com.ixtafen.config.value

import com.ixtafen.config.EwConfigSDK

abstract class ConfigValue {

    abstract fun asBoolean(): Boolean
    abstract fun asDouble(): Double
    abstract fun asFloat(): Float
    abstract fun asInt(): Int
    abstract fun asLong(): Long
    abstract fun asString(): String
    abstract val source: EwConfigSDK.ValueSource
    abstract fun trySetValue(value: String): Boolean

    fun getStringValue(): String = asString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        return other is ConfigValue &&
                asString() == other.asString()
    }

    override fun hashCode() = javaClass.hashCode()

    override fun toString(): String {
        return asString()
    }
}
