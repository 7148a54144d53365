package com.ixtafen.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager

object DebuggerUtils {

    val instance get() = this

    fun copyToClipboard(context: Context, text: String?) {
        // Null, empty or whitespace-only text leaves the clipboard unchanged.
        if (text.isNullOrBlank()) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, text)
        clipboard.setPrimaryClip(clipData)
    }

    fun getMetaData(context: Context, key: String): String? {
        val packageManager = context.packageManager//获取packagemanager
        val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)//获取应用信息
        // Returns null when the manifest has no meta-data at all, or no entry for this key.
        return applicationInfo.metaData?.getString(key)
    }

}
