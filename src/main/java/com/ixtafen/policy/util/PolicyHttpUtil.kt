package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import java.net.HttpURLConnection
import java.net.URL

/**
 * Network checks; run the reachability ones off the main thread.
 */
object PolicyHttpUtil {

    private const val TIMEOUT_MS = 3000

    @Suppress("DEPRECATION")
    fun isAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkAvailable(context: Context): Boolean = isAvailable(context)

    /**
     * True as soon as one of up to [times] requests to [url] gets an HTTP answer.
     */
    fun ping(url: String, times: Int, context: Context): Boolean {
        if (!isAvailable(context)) return false
        repeat(times) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                connection.requestMethod = "HEAD"
                try {
                    if (connection.responseCode > 0) return true
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // Unreachable this time; try again.
            }
        }
        return false
    }

    fun isUrlReachable(url: String, times: Int, context: Context): Boolean = ping(url, times, context)
}
