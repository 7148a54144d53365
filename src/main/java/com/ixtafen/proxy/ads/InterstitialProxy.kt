/*
 * Wraps an optional ATInterstitialListener in a ListenerProxy and builds one interstitial listener
 * whose eight callbacks each pass notifyListeners a lambda that repeats the same call with the
 * same arguments. withContext and withAdjustLtvToken each build one more listener, hand it to
 * addListener and return this same proxy, so calls can be chained.
 */
package com.ixtafen.proxy.ads

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.proxy.ads2.AdjustInterstitialListener
import com.ixtafen.proxy.ads2.InterstitialEventListener

class InterstitialProxy(listener: ATInterstitialListener?) : ListenerProxy<ATInterstitialListener>(listener) {

    // Forwards every callback to all registered listeners
    override fun createListener() = object : ATInterstitialListener {
        override fun onInterstitialAdLoaded() = notifyListeners { onInterstitialAdLoaded() }
        // Failure callbacks pass a nullable AdError, while click, show, close and video callbacks
        // pass a nullable ATAdInfo.
        override fun onInterstitialAdLoadFail(p0: AdError?) = notifyListeners { onInterstitialAdLoadFail(p0) }
        override fun onInterstitialAdClicked(p0: ATAdInfo?) = notifyListeners { onInterstitialAdClicked(p0) }
        override fun onInterstitialAdShow(p0: ATAdInfo?) = notifyListeners { onInterstitialAdShow(p0) }
        override fun onInterstitialAdClose(p0: ATAdInfo?) = notifyListeners { onInterstitialAdClose(p0) }
        override fun onInterstitialAdVideoStart(p0: ATAdInfo?) = notifyListeners { onInterstitialAdVideoStart(p0) }
        override fun onInterstitialAdVideoEnd(p0: ATAdInfo?) = notifyListeners { onInterstitialAdVideoEnd(p0) }
        override fun onInterstitialAdVideoError(p0: AdError?) = notifyListeners { onInterstitialAdVideoError(p0) }
    }

    fun withContext(context: Context): InterstitialProxy {
        addListener(InterstitialEventListener(context))
        return this
    }

    /**
     * The token string goes straight into a new AdjustInterstitialListener without any checks.
     */
    fun withAdjustLtvToken(adjustLtvToken: String): InterstitialProxy {
        addListener(AdjustInterstitialListener(adjustLtvToken))
        return this
    }

}
