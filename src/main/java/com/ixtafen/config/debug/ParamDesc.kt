/*
 * Holds a config key's display name and optional description.
 */
package com.ixtafen.config.debug

internal data class ParamDesc(val key: String, val name: String, val desc: String?)
