/*
 * Loads native ads through ATNative, picking the placement id from adType, and draws them into a
 * single reused ATNativeAdView. loadAd sends the configured width and height as local extras
 * before each request. Load callbacks come straight to this class, either filling through
 * onAdFilled or retrying through scheduleRetry. Impression events go through a NativeProxy-wrapped
 * listener that renderAd attaches to the ad. A dislike (close-button) click detaches the view from
 * its parent.
 */
package com.ixtafen.ad

import android.app.Activity
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.ixtafen.abstractadlib.BaseNativeAd
import com.ixtafen.proxy.ads.NativeProxy
import com.ixtafen.util.AppLogger

internal class NativeAdController(activity: Activity,
                                  private val adType: Int,
                                  private val width: Int,
                                  private val height: Int) : BaseNativeAd(activity), ATNativeNetworkListener, ATNativeEventListener {

    private val eventListener: ATNativeEventListener

    /**
     * Kotlin runs initializers in declaration order, so this block runs before atNative and
     * nativeAdView are created. It only touches the activity and this object.
     */
    init {
        val listenerProxy =  NativeProxy(this).withAdjustLtvToken("901l5m")
            .withContext(activity)
        eventListener = listenerProxy.createListener()
    }

    // The placement id depends on the native layout type
    val atNative = ATNative(activity,
        when (adType) {
            2 -> activity.getString(R.string.top_on_native_id_2)
            3 -> activity.getString(R.string.top_on_native_id_3)
            else -> activity.getString(R.string.top_on_native_id)
    }, this)
    /**
     * This one view is shared by every render, which is why renderAd removes it from any earlier
     * parent before adding it again.
     */
    private val nativeAdView: ATNativeAdView = ATNativeAdView(activity)
    private val dislikeListener = object : ATNativeDislikeListener() {
        override fun onAdCloseButtonClick(nativeAdView: ATNativeAdView, aTAdInfo: ATAdInfo) {
            removeFromParent(nativeAdView)
        }
    }

    fun prepare() {

    }

    override fun onResume() {
        atNative.nativeAd?.onResume()
    }

    override fun onPause() {
        atNative.nativeAd?.onPause()
    }

    /**
     * The extras are set again on every request, passing the constructor's width and height, which
     * can be -1 as InterstitialAd uses.
     */
    override fun loadAd() {
        val map = HashMap<String, Any>()
        map["key_width"] = width
        map["key_height"] = height
        atNative.setLocalExtra(map)
        atNative.makeAdRequest()
    }

    override fun isReady() = false

    /**
     * The view is moved into the container first. If no ad has loaded yet, it returns early and
     * leaves an empty view in place with no listeners attached.
     */
    override fun renderAd(container: ViewGroup, layoutParams: ViewGroup.LayoutParams) {
        nativeAdView.parent?.let { (it as ViewGroup).removeView(nativeAdView) }
        container.addView(nativeAdView, layoutParams)
        val nativeAd = atNative.nativeAd ?: return
        // Exceptions from attaching the listeners are printed, and the view stays added.
        try {
            nativeAd.setNativeEventListener(eventListener)
            nativeAd.setDislikeCallbackListener(dislikeListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNativeAdLoaded() {
        AppLogger.log(TAG_AD_LOADER, "onNativeAdLoaded", this, adType)
        onAdFilled()
    }

    override fun onNativeAdLoadFail(error: AdError?) {
        AppLogger.log(TAG_AD_IMP, "onNativeAdLoadFail", error?.desc, error?.platformMSG)
        scheduleRetry()
    }

    /**
     * Each impression records a show. Revenue is tracked only when info is present.
     */
    override fun onAdImpressed(view: ATNativeAdView?, info: ATAdInfo?) {
        recordShow(adNames[info?.networkFirmId])
        info?.let {
            trackRevenue(adNames[it.networkFirmId], it.publisherRevenue.toDouble(), it.currency)
        }
    }

    override fun onAdClicked(view: ATNativeAdView?, info: ATAdInfo?) {
    }

    override fun onAdVideoStart(view: ATNativeAdView?) {
    }

    override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) {
    }

    override fun onAdVideoEnd(view: ATNativeAdView?) {
    }

    companion object {
        private const val TAG_AD_IMP = "AdNotifierNativeImpTag"
        private const val TAG_AD_LOADER = "AdNotifierNativeTag"
    }

    /**
     * The view's children are cleared too, so the next renderAd starts from an empty view.
     */
    private fun removeFromParent(adView: ATNativeAdView) {
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
            adView.removeAllViews()
        }
    }
}
