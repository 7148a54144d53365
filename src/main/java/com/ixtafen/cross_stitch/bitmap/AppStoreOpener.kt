package com.ixtafen.cross_stitch.bitmap

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppStoreOpener {
    fun openAppStorePage(context: Context, pkgName: String, taptapId: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("taptap://taptap.com/app?app_id=$taptapId&source=outer|update"))
        intent.setPackage("com.taptap")
        // NEW_TASK lets a non-Activity context start these activities.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName"))
                intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent2)
            } catch (e2: ActivityNotFoundException) {
                val intent3 = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.taptap.com/app/$taptapId"))
                intent3.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent3)
            }
        }
    }
}
