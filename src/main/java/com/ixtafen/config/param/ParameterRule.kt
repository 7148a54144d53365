package com.ixtafen.config.param

/**
 * One parameter of the filter-based config: its conditional values in order, and the default.
 */
data class ParameterRule(val defaultValue: String, val conditions: List<IxtafenParamValue>)
