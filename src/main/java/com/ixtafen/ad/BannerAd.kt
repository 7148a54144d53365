/*
 * Shows a bottom-anchored banner ad that is sized from the screen width and added to a
 * caller-supplied root view. The constructor builds the ATBannerView and routes its callbacks
 * through a BannerProxy listener back to this class. It attaches the view, requests an ad and
 * hides it at once, so nothing appears until display() is called. display() re-anchors the banner
 * to the top or bottom for ConstraintLayout and FrameLayout parents. Load results, shows and
 * revenue go to the base class, and failed loads are requested again.
 */
package com.ixtafen.ad

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.proxy.ads.BannerProxy

internal class BannerAd(activity: Activity, private val rootView: ViewGroup) : com.ixtafen.abstractadlib.BannerAd(activity), ATBannerListener {

    private var bannerView = ATBannerView(activity)
    private var bannerVisible = false

    init {
        val width = activity.resources.displayMetrics.widthPixels
        // The height keeps a 320:50 ratio to the screen width: 1080 px wide gives 50 * 1080 / 320
        // = 168 px, with integer division dropping any remainder. bannerInterval is set through
        // the base class name, not on this instance.
        val height = 50 * width / 320
        com.ixtafen.abstractadlib.BannerAd.bannerInterval = height
        bannerView.setPlacementId(activity.getString(R.string.top_on_banner_id))
        val listenerProxy = BannerProxy(this)
            .withAdjustLtvToken("901l5m")
            .withContext(activity)
        bannerView.setBannerAdListener(listenerProxy.createListener())
        // The banner starts pinned to the bottom of the parent. display() later casts these params
        // back to the same type, so it depends on this choice.
        val layoutParams: ViewGroup.LayoutParams = when (rootView) {
            is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            is FrameLayout -> FrameLayout.LayoutParams(width, height, Gravity.BOTTOM)
            else -> ViewGroup.LayoutParams(width, height)
        }
        bannerView.layoutParams = layoutParams
        rootView.addView(bannerView)
        // A zero measure spec is UNSPECIFIED. A positive measured height replaces the ratio-based
        // value, and a height of zero keeps it.
        bannerView.measure(0, 0)
        val h = bannerView.measuredHeight
        if (h > 0) {
            com.ixtafen.abstractadlib.BannerAd.bannerInterval = h
        }
        bannerView.loadAd()
        // load() here only hides the view after the request is already sent, so the banner stays
        // GONE until display().
        load()
    }

    override fun load() {
        bannerView.visibility = View.GONE
        bannerVisible = false
    }

    /**
     * On a ConstraintLayout, only Gravity.TOP and Gravity.BOTTOM swap the vertical anchor, and any
     * other value keeps the previous one. A FrameLayout takes the gravity as given, and other
     * parents keep their params unchanged.
     */
    override fun display(gravity: Int) {
        val layoutParams: ViewGroup.LayoutParams = when(rootView) {
            is ConstraintLayout -> {
                val layoutParams = bannerView.layoutParams as ConstraintLayout.LayoutParams
                when (gravity) {
                    Gravity.TOP -> {
                        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    Gravity.BOTTOM -> {
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
                layoutParams
            }
            is FrameLayout -> {
                val layoutParams = bannerView.layoutParams as FrameLayout.LayoutParams
                layoutParams.gravity = gravity
                layoutParams
            }
            else -> bannerView.layoutParams
        }
        bannerView.layoutParams = layoutParams
        bannerView.visibility = View.VISIBLE
        bannerVisible = true
    }

    fun reload() {
        bannerView.loadAd()
    }

    override fun onBannerLoaded() {
        reportFill()
    }

    /**
     * A failed load is requested again right away with no delay.
     */
    override fun onBannerFailed(error: AdError?) {
        reload()
    }

    override fun onBannerClicked(adInfo: ATAdInfo?) {
    }

    /**
     * A show is reported even when adInfo is null, because the lookup then uses a null key.
     * Revenue is reported only when adInfo is present.
     */
    override fun onBannerShow(adInfo: ATAdInfo?) {
        reportShow(adNames[adInfo?.networkFirmId])
        adInfo?.let {
            reportRevenue(adNames[it.networkFirmId], it.publisherRevenue.toDouble(), it.currency)
        }
    }

    override fun onBannerClose(adInfo: ATAdInfo?) {
    }

    /**
     * Each auto-refresh counts as a new show with its own revenue, the same way onBannerShow does.
     */
    override fun onBannerAutoRefreshed(adInfo: ATAdInfo?) {
        reportShow(adNames[adInfo?.networkFirmId])
        adInfo?.let {
            reportRevenue(adNames[it.networkFirmId], it.publisherRevenue.toDouble(), it.currency)
        }
    }

    override fun onBannerAutoRefreshFail(error: AdError?) {
    }

}
