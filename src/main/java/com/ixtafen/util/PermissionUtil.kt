/*
 * Requests single runtime permissions and reports outcomes as small integer codes.
 * requestPermission records in Prefs that a permission was asked for and remembers the last
 * request code. checkPermissionResult later matches that code against the one passed to the
 * activity's result callback. The storage helpers pick a permission by API level.
 */
package com.ixtafen.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.prefs.Prefs

object PermissionUtil {

    private var requestCode: Int = 0x105

    @JvmStatic
    fun requestPermission(activity: Activity, permission: String, requestCode: Int, store: String?): Int {
        // The Prefs flag is kept under store, or under the permission name when store is null.
        val key = store?: permission
        // 检查是否已拥有权限
        return if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            0 // 已拥有权限
        } else if (Prefs.getBoolean(activity, key, false) &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // 勾选了对话框中”Don't ask again”的选项
            2 // 已拒绝
        } else {
            // Setting the flag before asking lets a later call return 2 once the flag is set and
            // the system no longer offers a rationale.
            Prefs.putBoolean(activity, key, true)
            // 没有权限，申请权限
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
            PermissionUtil.requestCode = requestCode
            1 // 申请权限
        }
    }

    @JvmStatic
    fun requestStoragePermission(activity: Activity): Int {
        // Below Android Q the write permission is requested with 0x261; from Q on the read
        // permission is requested with 0x105.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestWriteStoragePermission(activity)
        } else {
            requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 0x105, "permission_external_storage")
        }
    }

    @JvmStatic
    fun requestWriteStoragePermission(activity: Activity): Int {
        return requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x261, "permission_write_storage")
    }

    @JvmStatic
    fun openAppSettings(context: Context) {
        val intent = Intent()
        // NEW_TASK lets the settings screen start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        context.startActivity(intent)
    }

    /**
     * 权限请求结果检测
     */
    @JvmStatic
    fun checkPermissionResult(requestCode: Int, grantResults: IntArray): Int {
        // Only the most recent request code matches and other codes return 0. An empty or denied
        // first result returns 2.
        if (requestCode == this.requestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 成功
                return 1
            } else {
                // 失败
                return 2
            }
        }
        return 0
    }

}
