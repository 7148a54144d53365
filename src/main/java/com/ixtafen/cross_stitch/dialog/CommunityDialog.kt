/*
 * Invites the user to community groups. The QQ button copies a group number to the clipboard, the
 * WeChat button closes this dialog and opens WechatQRCodeDialog, and any other click closes it.
 * Both join buttons add flag 128 to Preferences.recordState, and flag 256 switches the image and
 * message shown.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import com.ixtafen.cross_stitch.Preferences
import com.ixtafen.cross_stitch.databinding.DialogCommunityBinding
import com.inapp.cross.stitch.jrtt.R

class CommunityDialog(context: Context): BaseAlertDialog(context), View.OnClickListener {

    private val binding = DialogCommunityBinding.inflate(LayoutInflater.from(context))
    /**
     * Saved by showFragment so the WeChat button can open the next dialog in the same manager; it
     * is null after a plain show().
     */
    private var fragmentManager: FragmentManager? = null

    init {
        binding.qq.setOnClickListener(this)
        binding.wechat.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
        if (Preferences.recordState.hasFlags(256)) {
            binding.image.setImageResource(R.drawable.popup_img_community2)
            binding.message1.setText("加入官方QQ群/微信群可以和小伙伴们分享自己的创意DIY，同时也能近距离吐槽苦逼运营哦！")
        }

        setContentView(binding.root)
    }

    override fun onClick(v: View?) {
        if (v == binding.qq) {
            // The QQ button leaves the dialog open; it only marks itself selected and changes its
            // label.
            binding.qq.isSelected = true
            binding.qqText.text = "已复制群号"

            val id = "123456789"
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(null, id))

            Preferences.recordState.addFlags(128)
        } else if (v == binding.wechat) {
            // Dismisses first, then shows the QR dialog; without a saved manager, only the
            // dismissal happens.
            fragment?.dismissSafely()
            fragmentManager?.let {
                WechatQRCodeDialog(context).showFragment(it)
            }
            Preferences.recordState.addFlags(128)
        } else {
            fragment?.dismissSafely()
        }
    }

    override fun showFragment(manager: FragmentManager) {
        fragmentManager = manager
        super.showFragment(manager)
    }
}
