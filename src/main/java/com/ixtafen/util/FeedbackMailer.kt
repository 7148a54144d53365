/*
 * Opens the user's mail app with a prefilled feedback message. sendFeedback resolves the address
 * and app name from string resources and passes them to sendEmail. sendEmail builds a mailto
 * SENDTO intent, confirms that some activity can handle it, and fills in the subject before
 * starting it; when no mail app exists it shows a short toast instead.
 */
package com.ixtafen.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast

import com.ixtafen.glibrary.common.R

import java.util.Locale

object FeedbackMailer {

    @JvmStatic
    fun sendFeedback(context: Context, emailRes: Int, appNameRes: Int, versionName: String) {
        val email = context.getString(emailRes)
        val appName = context.getString(appNameRes)

        FeedbackMailer.sendEmail(context, email, appName, versionName)
    }

    @JvmStatic
    fun sendEmail(context: Context, email: String, appName: String, versionName: String, extra: String? = null) {
        val intent = Intent(Intent.ACTION_SENDTO)
        val data = Uri.parse("mailto:$email")
        intent.data = data
        // Without this check, starting an intent that nothing handles would throw
        // ActivityNotFoundException.
        val activities = context.packageManager.queryIntentActivities(intent, 0)
        if (activities.isNotEmpty()) {
            // The subject comes from a format resource with app name, version, device model, SDK
            // level and a country-language tag such as "US-en".
            val subject = context.getString(R.string.format_feedback_info,
                    appName, versionName, Build.MODEL, Build.VERSION.SDK_INT, "${Locale.getDefault().country}-${Locale.getDefault().language}")

            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            if(extra != null){
                // extra is appended directly after the subject with no separator. The subject is
                // set both as an extra and, URL-encoded, in the mailto query.
                intent.putExtra(Intent.EXTRA_SUBJECT, "$subject$extra")
                intent.data = Uri.parse("mailto:$email?subject=${Uri.encode("$subject$extra")}")
            }else{
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.data = Uri.parse("mailto:$email?subject=${Uri.encode(subject)}")
            }
            context.startActivity(intent)

        } else {
            Toast.makeText(context, "No mailbox ", Toast.LENGTH_SHORT).show()
        }
    }

}
