/*
 * Gives access to one private SharedPreferences file whose name comes from a string resource, read
 * once and then cached for the process. Reads go through PrefsStore, which falls back to the
 * default on missing or mistyped values; writes use the editor's asynchronous apply.
 */
package app.prefs

import android.content.Context
import com.ixtafen.glibrary.common.R

val Context.prefs: PrefsStore get() = Prefs.getPrefs(this)

object Prefs {
    private var spTag: String? = null

    private val Context.spTag: String
        get() {
            var tag = this@Prefs.spTag
            if (tag == null) {
                // Read from the first Context used; later calls reuse it whatever Context they
                // pass.
                tag = getString(R.string.sp_tag)
                this@Prefs.spTag = tag
            }
            return tag
        }

    @JvmStatic
    fun getPrefs(context: Context): PrefsStore {
        return PrefsStore(context.getSharedPreferences(context.spTag, Context.MODE_PRIVATE))
    }

    @JvmStatic
    fun getInt(context: Context, key: String, defValue: Int): Int {
        return getPrefs(context).getInt(key, defValue)
    }

    @JvmStatic
    fun getLong(context: Context, key: String, defValue: Long): Long {
        return getPrefs(context).getLong(key, defValue)
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        return getPrefs(context).getBoolean(key, defValue)
    }
    
    @JvmStatic
    fun putValues(context: Context, key: String, booleanValue: Boolean? = null, intValue: Int? = null, stringValue: String? = null, longValue: Long? = null) {
        context.getSharedPreferences(context.spTag, Context.MODE_PRIVATE).edit().apply {
            // Only the first non-null value in this order is written, e.g. intValue 3 with
            // stringValue "x" stores just the int; with all null, an empty edit is applied.
            when {
                booleanValue != null -> putBoolean(key, booleanValue)
                intValue != null -> putInt(key, intValue)
                stringValue != null -> putString(key, stringValue)
                longValue != null -> putLong(key, longValue)
            }
        }.apply()
    }

    @JvmStatic
    fun putBoolean(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(context.spTag, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

}
