/*
 * Holds a string value, its filter strings and an optional A/B-test pair.
 */
package com.ixtafen.config.param

data class IxtafenParamValue(val value: String, val filters: Array<String>, val abTest: Pair<String, String>?)
