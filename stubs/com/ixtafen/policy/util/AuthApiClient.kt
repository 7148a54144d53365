// Stand-in for the client of the real-name authentication service, a sign-in server that can't be
// had here: it reads the service's app id from the manifest meta-data "EW_AUTH_APP_ID" and the
// service refuses every check.
package com.ixtafen.policy.util

import android.content.Context
import android.content.pm.PackageManager

object AuthApiClient {

    fun getAppId(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("EW_AUTH_APP_ID")
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Asks the service whether [name] and [idNumber] belong together; answers on the calling thread.
     */
    fun verify(appId: String, name: String, idNumber: String, callback: (Boolean) -> Unit) {
        callback(false)
    }
}
