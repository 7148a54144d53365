package com.ixtafen.policy.util

/**
 * A colour as CSS "#RRGGBB"; alpha is dropped.
 */
object ColorFormatter {
    fun format(color: Int): String = String.format("#%06X", color and 0xFFFFFF)
}
