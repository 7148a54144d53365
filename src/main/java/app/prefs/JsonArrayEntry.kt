/*
 * Keyed entry that writes its own data into a given JSONArray.
 */
package app.prefs

import org.json.JSONArray

abstract class JsonArrayEntry {
    abstract val key: String
    abstract fun writeTo(array: JSONArray)
}
