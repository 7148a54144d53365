/*
 * Wraps an optional ATNativeEventListener in a ListenerProxy and builds one native listener whose
 * five callbacks each give notifyListeners a lambda repeating the call with the same view, ad info
 * or progress. withContext and withAdjustLtvToken add a NativeEventListener or
 * AdjustNativeListener through addListener and return this proxy for chaining.
 */
package com.ixtafen.proxy.ads

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.ixtafen.proxy.ads2.AdjustNativeListener
import com.ixtafen.proxy.ads2.NativeEventListener

class NativeProxy(listener: ATNativeEventListener?) : ListenerProxy<ATNativeEventListener>(listener) {

    // Forwards every callback to all registered listeners
    override fun createListener() = object : ATNativeEventListener {
        override fun onAdImpressed(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) = notifyListeners { onAdImpressed(atNativeAdView, atAdInfo) }
        override fun onAdClicked(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) = notifyListeners { onAdClicked(atNativeAdView, atAdInfo) }
        override fun onAdVideoStart(view: ATNativeAdView?) = notifyListeners { onAdVideoStart(view) }
        override fun onAdVideoEnd(view: ATNativeAdView?) = notifyListeners { onAdVideoEnd(view) }
        // The Int progress is passed on unchanged along with the nullable view.
        override fun onAdVideoProgress(view: ATNativeAdView?, progress: Int) = notifyListeners { onAdVideoProgress(view, progress) }
    }

    fun withContext(context: Context): NativeProxy {
        addListener(NativeEventListener(context))
        return this
    }

    /**
     * The token string goes straight into a new AdjustNativeListener without any checks.
     */
    fun withAdjustLtvToken(adjustLtvToken: String): NativeProxy {
        addListener(AdjustNativeListener(adjustLtvToken))
        return this
    }

}
