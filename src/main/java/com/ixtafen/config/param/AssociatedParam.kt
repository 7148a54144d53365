/*
 * Groups a reassignable LongArray with a JSONObject as one value.
 */
package com.ixtafen.config.param

import org.json.JSONObject

data class AssociatedParam(
    var array: LongArray,
    val json: JSONObject
)
