/*
 * Generic immutable pair holding one key and its value.
 */
package com.ixtafen.config.param

data class Entry<K, V>(val key: K, val value: V)
