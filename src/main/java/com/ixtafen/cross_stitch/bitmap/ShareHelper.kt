/*
 * Builds and launches an ACTION_SEND share carrying text, an image or a video, optionally steered
 * to one installed app. shareToPlatform maps a platform number to a package name and a
 * not-installed message. shareToPackage builds the intent, attaches the file through a
 * FileProvider URI and looks for a matching activity. It then either opens a chooser and returns
 * true, or shows the message as a toast and returns false.
 */
package com.ixtafen.cross_stitch.bitmap

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.FileProvider

import com.ixtafen.util.VersionInfo
import com.inapp.cross.stitch.jrtt.R

import java.io.File

object ShareHelper {

    fun shareToPlatform(
        platform: Int,
        context: Context,
        imagePath: String? = null,
        videoPath: String? = null,
        text: String? = null,
        @StringRes hint: Int = R.string.share_work_to,
    ): Boolean {
        // Platform 5 passes no package, so every share target is offered; unlisted numbers return
        // false without showing anything.
        when (platform) {
            7 -> { // weChat
                return shareToPackage("com.tencent.mm", R.string.wechat_not_install, context, imagePath, videoPath, text, hint)
            }

            6 -> { // weiBo
                return shareToPackage("com.sina.weibo", R.string.sina_not_install, context, imagePath, videoPath, text, hint)
            }

            5 -> {
                return shareToPackage(null, 0, context, imagePath, videoPath, text, hint)
            }

            2 -> { // ins
                return shareToPackage("com.instagram.android", R.string.ins_not_install, context, imagePath, videoPath, text, hint)
            }

            3 -> { // tWitter
                return shareToPackage("com.twitter.android", R.string.twi_not_install, context, imagePath, videoPath, text, hint)
            }

            4 -> { // faceBook
                return shareToPackage("com.facebook.katana", R.string.facebook_not_install, context, imagePath, videoPath, text, hint)
            }

            else -> {
                return false
            }
        }
    }

    fun shareToPackage(
        packageName: String?,
        @StringRes hint: Int,
        context: Context,
        imagePath: String?,
        videoPath: String?,
        text: String?,
        @StringRes chooserHint: Int,
    ): Boolean {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND

        // The MIME type follows the attachments. Text alone gives text/plain. With a file, a set
        // videoPath wins over the image, and added text appends ;text/plain.
        if (imagePath == null && videoPath == null) {
            shareIntent.type = "text/plain"
        } else if (text == null) {
            if (videoPath == null) {
                shareIntent.type = "image/png"
            } else {
                shareIntent.type = "video/mp4"
            }
        } else {
            if (videoPath == null) {
                shareIntent.type = "image/png;text/plain"
            } else {
                shareIntent.type = "video/mp4;text/plain"
            }
        }


        // The FileProvider authority is R.string.authorities formatted with this key. The listed
        // flavors all share "jrtt", and any other flavor uses its own name.
        val authorities = when(VersionInfo.getFlavor()) {
            "jrtt", "tiktok", "pangle", "kuaishou", "hykb", "taptap", "mmy", "ixtafen" ->
                "jrtt"
            else ->
                VersionInfo.getFlavor()
        }


        if (imagePath != null || videoPath != null) {
            val pathUri = FileProvider.getUriForFile(
                context,
                context.resources.getString(R.string.authorities, authorities),
                File(videoPath ?: imagePath)
            )
            shareIntent.putExtra(Intent.EXTRA_STREAM, pathUri)
        }
        if (text != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        }
        var targetAppAvailable = true
        // The intent is matched against the resolvable activities. The first activity whose
        // lowercased package or class name contains packageName pins the intent to its package;
        // with no match, the toast path below runs.
        if (packageName != null) {
            targetAppAvailable = false
            val resInfoList = context.packageManager
                .queryIntentActivities(shareIntent, 0)
            for (resInfo in resInfoList) {
                val packageName2 = resInfo.activityInfo.packageName.lowercase()
                val name = resInfo.activityInfo.name.lowercase()
                if (packageName2.contains(packageName) || name.contains(packageName)) {
                    targetAppAvailable = true
                    shareIntent.setPackage(resInfo.activityInfo.packageName)
                    break
                }
            }
        }
        // The chooser title comes from chooserHint, while hint is used only for the failure toast.
        if (targetAppAvailable) {
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    context.getString(chooserHint)
                )
            )
            return true
        } else {
            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show()
            return false
        }
    }
}
