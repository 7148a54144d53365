/*
 * Dialog showing a code with close and open buttons. Open launches the app of a hard-coded package
 * and close simply dismisses. Both clear showCommunityOnDismiss first, so the dismiss listener
 * opens a CommunityDialog only when the dialog is dismissed some other way. That CommunityDialog
 * needs the manager saved by showFragment.
 */
package com.ixtafen.cross_stitch.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import com.ixtafen.cross_stitch.databinding.DialogWechatCodeBinding

class WechatQRCodeDialog(context: Context) : BaseAlertDialog(context), View.OnClickListener {

    private val binding = DialogWechatCodeBinding.inflate(LayoutInflater.from(context))
    private var fragmentManager: FragmentManager? = null
    private var showCommunityOnDismiss = true

    init {
        binding.close.setOnClickListener(this)
        binding.open.setOnClickListener(this)
        setContentView(binding.root)
        setOnDismissListener { _: DialogInterface ->
            if (showCommunityOnDismiss) {
                fragmentManager?.let {
                    CommunityDialog(context).showFragment(it)
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v) {
            binding.open -> {
                // Any exception from the launch is swallowed. The dialog then stays open with the
                // flag already cleared, so a later dismissal shows no CommunityDialog.
                try {
                    showCommunityOnDismiss = false
                    context.startActivity(context.packageManager.getLaunchIntentForPackage("com.tencent.mm"))
                    fragment?.dismissSafely()
                } catch (e: Exception) {

                }
            }
            binding.close -> {
                showCommunityOnDismiss = false
                fragment?.dismissSafely()
            }
        }
    }

    override fun showFragment(manager: FragmentManager) {
        this.fragmentManager = manager
        super.showFragment(manager)
    }
}
