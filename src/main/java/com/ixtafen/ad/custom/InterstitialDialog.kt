/*
 * Shows a native ad in a full-screen dialog. The dialog is handed to a fragment from
 * DialogStateHandler, so the FragmentManager manages it, and the close control dismisses it
 * through that fragment.
 */
package com.ixtafen.ad.custom

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixtafen.ad.NativeAdController
import com.ixtafen.ad.R
import com.ixtafen.dialog.DialogStateHandler

/**
 * Shows the native ad full screen, in place of an interstitial, with a close control.
 */
internal class InterstitialDialog(private val activity: FragmentActivity, private val nativeAd: NativeAdController) {

    fun showInFragment(manager: FragmentManager) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // The layout must be set before the container and close views are looked up, because
        // Dialog.findViewById returns null while there is no content.
        dialog.setContentView(R.layout.ad_dialog_interstitial)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Both layout dimensions are MATCH_PARENT, so the ad fills its container.
        nativeAd.renderAd(dialog.findViewById(R.id.ad_native_container), params)
        val fragment = DialogStateHandler.createFragment(dialog, manager)
        // Closing goes through the fragment that wraps the dialog, not through the dialog itself.
        dialog.findViewById<View>(R.id.ad_close).setOnClickListener { fragment.dismissSafely() }
    }
}
