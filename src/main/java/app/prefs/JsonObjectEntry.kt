/*
 * Keyed entry that writes its own data into a given JSONObject.
 */
package app.prefs

import org.json.JSONObject

abstract class JsonObjectEntry {
    abstract val key: String
    abstract fun writeTo(obj: JSONObject)
}
