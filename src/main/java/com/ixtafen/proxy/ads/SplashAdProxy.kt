/*
 * Relays splash-ad callbacks from the AnyThink SDK to several ATSplashAdListener instances, the
 * same way as RewardVideoProxy. The optional constructor listener and any listeners added through
 * the with methods share one set. The object from createListener passes each of the six splash
 * callbacks, with its arguments unchanged, to every listener in that set.
 */
package com.ixtafen.proxy.ads

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.proxy.ads2.AdjustSplashListener
import com.ixtafen.proxy.ads2.SplashEventListener

class SplashAdProxy(listener: ATSplashAdListener?) : ListenerProxy<ATSplashAdListener>(listener) {

    override fun createListener(): ATSplashAdListener = object : ATSplashAdListener {
        override fun onAdClick(info: ATAdInfo?) {
            notifyListeners { onAdClick(info) }
        }

        override fun onAdDismiss(info: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {
            notifyListeners { onAdDismiss(info, extraInfo) }
        }

        override fun onAdLoadTimeout() {
            notifyListeners { onAdLoadTimeout() }
        }

        // The isTimeout flag reaches listeners unchanged, so the proxy does no timeout handling of
        // its own.
        override fun onAdLoaded(isTimeout: Boolean) {
            notifyListeners { onAdLoaded(isTimeout) }
        }

        override fun onAdShow(info: ATAdInfo?) {
            notifyListeners { onAdShow(info) }
        }

        override fun onNoAdError(error: AdError?) {
            notifyListeners { onNoAdError(error) }
        }
    }

    fun withAdjustLtvToken(adjustLtvToken: String): SplashAdProxy {
        addListener(AdjustSplashListener(adjustLtvToken))
        return this
    }

    fun withContext(context: Context): SplashAdProxy {
        addListener(SplashEventListener(context))
        return this
    }
}
