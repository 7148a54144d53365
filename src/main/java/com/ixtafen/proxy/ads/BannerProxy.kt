/*
 * Wraps an optional ATBannerListener in a ListenerProxy and builds one banner listener whose seven
 * callbacks each hand notifyListeners a lambda repeating the same call with the same arguments.
 * withContext and withAdjustLtvToken register extra listeners through addListener and return this
 * same proxy, so they can be chained after construction.
 */
package com.ixtafen.proxy.ads

import android.content.Context
import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.proxy.ads2.AdjustBannerListener
import com.ixtafen.proxy.ads2.BannerEventListener

class BannerProxy(listener: ATBannerListener?) : ListenerProxy<ATBannerListener>(listener) {

    // Forwards every callback to all registered listeners
    override fun createListener() = object : ATBannerListener {
        override fun onBannerLoaded() = notifyListeners { onBannerLoaded() }
        override fun onBannerFailed(p0: AdError?) = notifyListeners { onBannerFailed(p0) }
        override fun onBannerClicked(p0: ATAdInfo?) = notifyListeners { onBannerClicked(p0) }
        override fun onBannerShow(p0: ATAdInfo?) = notifyListeners { onBannerShow(p0) }
        override fun onBannerClose(p0: ATAdInfo?) = notifyListeners { onBannerClose(p0) }
        override fun onBannerAutoRefreshed(p0: ATAdInfo?) = notifyListeners { onBannerAutoRefreshed(p0) }
        override fun onBannerAutoRefreshFail(p0: AdError?) = notifyListeners { onBannerAutoRefreshFail(p0) }
    }

    /**
     * Each call builds a new BannerEventListener from the given context before handing it to
     * addListener.
     */
    fun withContext(context: Context): BannerProxy {
        addListener(BannerEventListener(context))
        return this
    }

    /**
     * The token string goes straight into a new AdjustBannerListener without any checks.
     */
    fun withAdjustLtvToken(adjustLtvToken: String): BannerProxy {
        addListener(AdjustBannerListener(adjustLtvToken))
        return this
    }

}
