/*
 * Builds and shows a popup menu of actions on a cross-stitch picture and its optional work:
 * opening a new editor, sharing, saving the preview image, and deleting. Building the object does
 * all the work, because the init block inflates the menu, wires one click handler to every item
 * and shows the popup beside the anchor view. Share and delete use the given work, or else load
 * the picture's recent work from the database. Saving may first need the write-storage permission.
 * In that case the object registers itself with the registrar and keeps the path in pendingPath
 * until onPermissionResult arrives.
 */
package com.ixtafen.cross_stitch.widget

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixtafen.cross_stitch.activity.OldCrossStitchActivity
import com.ixtafen.cross_stitch.activity.ShareActivity
import com.ixtafen.cross_stitch.activity.base.PortraitActivity
import com.ixtafen.cross_stitch.database.DB
import com.ixtafen.cross_stitch.database.model.Picture
import com.ixtafen.cross_stitch.database.model.Work
import com.ixtafen.cross_stitch.database.service.WorkService
import com.ixtafen.cross_stitch.databinding.PopupMoreBinding
import com.ixtafen.cross_stitch.dialog.RateShareDialog
import com.ixtafen.cross_stitch.dialog.UnlockChecker
import com.ixtafen.cross_stitch.listener.PermissionResultListener
import com.ixtafen.cross_stitch.listener.PermissionResultRegistrar
import com.ixtafen.dialog.DialogStateHandler
import com.ixtafen.util.MediaSaver
import com.ixtafen.util.PermissionUtil
import com.ixtafen.util.SnackbarUtil
import com.google.android.material.snackbar.Snackbar
import com.inapp.cross.stitch.jrtt.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so instances come only from show(). The popup and its click
 * listeners keep the instance alive after show() returns.
 */
class WorkMorePopup private constructor(
    private val activity: PortraitActivity,
    private val root: View,
    private val listener: PermissionResultRegistrar,
    private val dialogListener: UnlockChecker,
    targetView: View,
    picture: Picture,
    work: Work?
) : PermissionResultListener {
    /**
     * Set only when the permission request is still pending. It is read in onPermissionResult and
     * is not cleared afterwards.
     */
    private var pendingPath: String? = null

    companion object {
        /**
         * Creating the instance is enough: its init block shows the popup at once, so nothing is
         * returned.
         */
        fun show(
            activity: PortraitActivity,
            root: View,
            targetView: View,
            listener: PermissionResultRegistrar,
            onDialogClickListener: UnlockChecker,
            picture: Picture,
            work: Work? = null
        ) {
            WorkMorePopup(
                activity,
                root,
                listener,
                onDialogClickListener,
                targetView,
                picture,
                work
            )
        }
    }

    init {
        val binding = PopupMoreBinding.inflate(LayoutInflater.from(activity))
        // Counts the visible menu items and is used only to estimate the popup height further
        // down.
        var itemCount = 4
        if (work == null) {
            binding.moreDelete.visibility = View.GONE
            itemCount--
        }
        val popupWindow =
            PopupWindow(binding.root, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        // 设置按钮点击事件
        val listener = View.OnClickListener { view ->
            when (view) {
                binding.moreNew -> {
                    openOldEditor(picture)
                }
                binding.moreShare -> {
                    // Without a work, falls back to the picture's recent work. If nothing loads,
                    // the early return also skips the dismiss below, so the popup stays open.
                    val w = work ?: DB.loadWork(picture.recentId)
                    if (w == null) return@OnClickListener
                    // Work with flag 1 goes straight to the share screen. Any other work first
                    // gets the rate-and-share dialog.
                    if (w.hasFlag(1)) {
                        shareWork(w, picture)
                    } else {
                        showRateShare(w, picture)
                    }
                }
                binding.moreSave -> {
                    // Prefers the work's preview, then the picture's recent preview. If both are
                    // null, it returns without saving and without dismissing.
                    val previewPath = work?.preview ?: picture.recentPreview ?: return@OnClickListener
                    saveImage(previewPath)
                }
                binding.moreDelete -> {
                    AlertDialog.Builder(activity).also { dialogBuilder ->
                        dialogBuilder.setTitle(R.string.delete_title)
                        dialogBuilder.setMessage(R.string.delete_msg)
                        dialogBuilder.setPositiveButton(R.string.delete) { dialog, _ ->
                            val w = work ?: DB.loadWork(picture.recentId)
                            if (w == null) return@setPositiveButton
                            WorkService.deleteWork(w, picture)
                            dialog.dismiss()
                        }
                        dialogBuilder.setNegativeButton(R.string.cancel, null)
                    }.create()
                        .also {
                            // Shows the dialog through the state handler. The callback recolours
                            // the positive and negative buttons, so it has to run after the
                            // dialog's buttons exist.
                            DialogStateHandler.createFragmentWithCallbacks(
                                    it,
                                    activity.supportFragmentManager,
                                    null
                            ) {
                                it.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .setTextColor(activity.resources.getColor(R.color.dialog_posi))
                                it.getButton(DialogInterface.BUTTON_NEGATIVE)
                                        .setTextColor(
                                            activity.resources.getColor(
                                                R.color.black
                                            )
                                        )
                            }
                        }
                }
            }

            // Reached only when the branch above did not return early.
            popupWindow.dismiss()
        }
        binding.moreNew.setOnClickListener(listener)
        binding.moreShare.setOnClickListener(listener)
        binding.moreSave.setOnClickListener(listener)
        binding.moreDelete.setOnClickListener(listener)

        // 配置弹出窗
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.animationStyle = -1

        // 计算layout在界面上的绝对坐标
        var x = 0
        var y = 0
        // Adds up left/top offsets from the anchor through its ancestors to get a position
        // relative to the content root. The loop stops when the next parent is not a View or is
        // the content view, so the content view's own offset is not added. The anchor's parent
        // must be a View or the cast fails.
        run {
            x += targetView.left
            y += targetView.top
            var p: Any? = targetView.parent
            while (true) {
                p = p as View
                x += p.left
                y += p.top
                // android.R.id.content为根布局id
                if (p.parent !is View || (p.parent as View).id == android.R.id.content) break
                p = p.parent
            }
        }

        // 计算布局位置
        val metrics = activity.resources.displayMetrics
        val viewScale = metrics.density
        // This uses the anchor's summed top offset, so it only approximates the room left under
        // the anchor.
        val spaceBelow = metrics.heightPixels - y
        // The height is estimated as one 48dp row per item plus one extra row. For example, at
        // density 3 with 4 items it is 48 × 3 × 5 = 720 px, and the width is 168 × 3 = 504 px.
        val popupHeight = (48 * viewScale * (itemCount + 1)).toInt()
        val popupWidth = (168 * viewScale).toInt()
        if (spaceBelow > popupHeight) {
            if (metrics.widthPixels - (targetView.parent as View).right > popupWidth) {
                // A y offset of minus the anchor height lifts the drop-down so its top lines up
                // with the anchor's top. Both width branches use an x offset of 0.
                popupWindow.showAsDropDown(targetView, 0, -targetView.height)
            } else {
                popupWindow.showAsDropDown(targetView, 0, -targetView.height)
            }
        } else {
            if (metrics.widthPixels - (targetView.parent as View).right > popupWidth) {
                // When there is too little room below, the popup is raised by its whole estimated
                // height so it opens upward from the anchor's bottom.
                popupWindow.showAsDropDown(targetView, 0, -popupHeight)
            } else {
                popupWindow.showAsDropDown(targetView, 0, -popupHeight)
            }
        }
    }

    private fun openOldEditor(picture: Picture) {
        // 传递数据
        activity.transmit("picture", true, value = picture.code)
        activity.removeTransmit("work")
        activity.addIntentFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.launchActivity(OldCrossStitchActivity::class.java)
    }

    private fun shareWork(work: Work, picture: Picture) {
        activity.transmit("picture", true, value = picture.code)
        // The share screen finds the work by the picture code together with the work's timestamp.
        activity.transmit("work", true, value = work.timestamp)
        activity.launchActivity(ShareActivity::class.java)
    }

    private fun showRateShare(work: Work, picture: Picture) {
        RateShareDialog(activity).also {
            it.bindWork(picture, work)
            it.bindState(false, true)
            it.setListener(object : UnlockChecker {
                // The item type and extra arguments are ignored. Any call opens the editor on this
                // work and reports it as unlocked.
                override fun isUnlocked(itemType: Int, vararg args: Any): Boolean {
                    activity.transmit("picture", true, value = picture.code)
                    activity.transmit("work", true, value = work.timestamp)
                    activity.launchActivity(OldCrossStitchActivity::class.java)
                    return true
                }
            })
        }
            .showFragment(activity.supportFragmentManager)
    }

    private fun saveImage(path: String) {
        // Result 0 saves at once. Result 1 means a request is in flight, so the path waits for
        // onPermissionResult. Result 2 shows a snackbar that links to settings.
        when (PermissionUtil.requestWriteStoragePermission(activity)) {
            0 -> {
                saveToAlbum(path)
            }
            1 -> {
                listener.registerPermissionListener(this)
                pendingPath = path
            }
            2 -> {
                SnackbarUtil.showSnackbarWithSettings(
                    activity,
                    root,
                    R.string.permission_never_write,
                    0xFF5ADEFF.toInt(),
                    0xFF2B262D.toInt(),
                    0xFFFFFFFF.toInt()
                )
            }
        }
    }

    private fun saveToAlbum(path: String) {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val name = activity.getString(R.string.app_name)
        // Spaces are stripped from the app name and a 14-digit local timestamp is appended. For
        // example, an app name of "My App" gives "MyApp_" plus the timestamp plus ".png".
        val fileName = "${name.replace(" ", "")}_${sdf.format(Date())}.png"

        // Copies the preview file from path into the "CrossStitch" album under the new name, as a
        // PNG.
        MediaSaver.saveMedia(activity, path, "CrossStitch", fileName, "image/png")

        val snackbar = Snackbar.make(root, R.string.save_to_album, Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(0xFF2B262D.toInt())
        val label = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        label.setTextColor(0xFFFFFFFF.toInt())
        snackbar.show()
    }

    /**
     * Returns false only for result 0 and true for every other result. Result 1 saves the stored
     * path. Results 2 and 3 show snackbars, and only result 3 offers a link to settings.
     */
    override fun onPermissionResult(requestCode: Int, grantResults: IntArray): Boolean {
        when (PermissionUtil.checkPermissionResult(requestCode, grantResults)) {
            0 -> {
                return false
            }

            1 -> {
                // If no path was stored, the result is still reported as handled even though
                // nothing is saved.
                val p = pendingPath ?: return true
                saveToAlbum(p)
            }

            2 -> {
                SnackbarUtil.showSnackbar(
                    root,
                    R.string.permission_confirm_read,
                    0xFF5ADEFF.toInt(),
                    0xFF2B262D.toInt(),
                    0xFFFFFFFF.toInt()
                )
            }

            3 -> {
                SnackbarUtil.showSnackbarWithSettings(
                    activity,
                    root,
                    R.string.permission_never_read,
                    0xFF5ADEFF.toInt(),
                    0xFF2B262D.toInt(),
                    0xFFFFFFFF.toInt()
                )
            }
        }
        return true
    }

}
