/*
 * Keeps the debugger's groups and a string store backed by the "debugger_info" SharedPreferences.
 * Groups live in two parallel lists kept at matching indices, and changes or lookups set a dirty
 * flag that a consumer reads through isDirty and resets through setDirty. Values are cached in
 * memory and persisted only once loadPreferences has attached the preferences, and groups are
 * exposed only after verifyIntent unlocks the registry.
 */
package com.ixtafen.debugger

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.debugger.items.ActionItem
import com.ixtafen.debugger.items.ItemGroup
import java.nio.ByteBuffer
import java.security.MessageDigest

object DebuggerRegistry {

    private val cachedValues = HashMap<String, Any?>()

    /**
     * An index names the same group in keys and groupList, so every insert touches both lists.
     */
    private val keys = ArrayList<String>(16)
    private val groupList = ArrayList<ItemGroup>(16)
    val itemMap = HashMap<String, ActionItem>()

    private var dirty: Boolean = false
    private var unlocked: Boolean = false
    private var prefs: SharedPreferences? = null

    init {
        insertGroup(0, "appInfo", ItemGroup("应用信息", expanded = true))
    }

    @JvmStatic
    fun insertGroup(index: Int, key: String, group: ItemGroup) {
        // index must lie between 0 and the current size.
        keys.add(index, key)
        groupList.add(index, group)
        dirty = true
    }

    @JvmStatic
    fun addGroup(key: String, group: ItemGroup) {
        keys += key
        groupList += group
        dirty = true
    }

    @JvmStatic
    fun getGroup(key: String): ItemGroup? {
        dirty = true
        val index = keys.indexOf(key)
        return if (index == -1) null else groupList[index]
    }

    @JvmStatic
    fun getStoredValue(key: String): String? {
        // Loaded values may be non-strings, so they come back through toString; an unknown key
        // gives null.
        return if (cachedValues.isEmpty()) null
        else cachedValues[key]?.toString()
    }

    @JvmStatic
    fun getAutoSave(key: String) = getStoredValue(key)

    @JvmStatic
    fun putAutoSave(key: String, value: String) = putValue(key, value)

    @JvmStatic
    fun getItem(key: String): ActionItem? {
        return itemMap[key]
    }

    @JvmStatic
    fun hasItem(key: String): Boolean {
        return itemMap.containsKey(key)
    }

    @JvmStatic
    fun putValue(key: String, value: String) {
        cachedValues[key] = value
        // Before loadPreferences, prefs is null and the value lives only in memory.
        prefs?.edit()?.apply {
            putString(key, value)
            apply()
        }
    }

    @SuppressLint("CommitPrefEdits")
    @JvmStatic
    fun loadPreferences(context: Context) {
        context.getSharedPreferences("debugger_info", Context.MODE_PRIVATE)?.also {
            // Stored entries overwrite any cached value with the same key.
            cachedValues.putAll(it.all)
            prefs = it
        }
    }

    @SuppressLint("ApplySharedPref")
    @JvmStatic
    fun clearAll() {
        cachedValues.clear()
        prefs?.edit()?.apply {
            clear()
            apply()
        }
    }

    // Unlocks the debugger when any query parameter of the launching intent matches the expected MD5 digest
    fun verifyIntent(activity: Activity) {
        if (unlocked) return
        val data = activity.intent.data ?: return
        // After one parameter matches, the rest are skipped and the flag stays set.
        data.queryParameterNames?.forEach {
            val value = data.getQueryParameter(it) ?: return@forEach
            if (!unlocked) {
                val digest = MessageDigest.getInstance("MD5")
                // The 16-byte digest is read as two big-endian longs whose sum, wrapping on
                // overflow, is compared with the constant.
                val byteBuffer = digest.digest(value.toByteArray()).let {
                    ByteBuffer.wrap(it)
                }
                if (byteBuffer.long + byteBuffer.long == -8755770524369021651) {
                    unlocked = true
                }
            }
        }
    }

    val isDirty: Boolean
        get() = dirty

    fun setDirty(value: Boolean) {
        dirty = value
    }

    val isUnlocked: Boolean
        get() = unlocked

    val groups: Collection<ItemGroup>
        get() = if (unlocked) groupList else emptyList()

}
