/*
 * These are thin wrappers over one private preferences file, looked up again on each call. A
 * missing key yields def. Writes use apply(), which returns before the disk write ends, though
 * later reads in this process already see the new value.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The policy SDK's own preferences file: "auth_state", "user_birthday" and the consent records.
 */
object PolicyPrefs {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)

    fun getInt(context: Context, key: String, def: Int): Int = prefs(context).getInt(key, def)

    fun getLong(context: Context, key: String, def: Long): Long = prefs(context).getLong(key, def)

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()
}
