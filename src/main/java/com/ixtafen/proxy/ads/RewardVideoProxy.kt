package com.ixtafen.proxy.ads

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.proxy.ads2.AdjustRewardVideoListener
import com.ixtafen.proxy.ads2.RewardEventListener

class RewardVideoProxy(listener: ATRewardVideoListener?) : ListenerProxy<ATRewardVideoListener>(listener) {

    /**
     * Each call builds a new forwarder, but all share this proxy's set, which is read at callback
     * time, so listeners added later still receive subsequent callbacks.
     */
    fun createListener(): ATRewardVideoListener = object : ATRewardVideoListener {
        override fun onReward(info: ATAdInfo?) {
            notifyListeners {
                it.onReward(info)
            }
        }

        override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
            notifyListeners {
                it.onRewardedVideoAdClosed(info)
            }
        }

        override fun onRewardedVideoAdFailed(error: AdError?) {
            notifyListeners {
                it.onRewardedVideoAdFailed(error)
            }
        }

        override fun onRewardedVideoAdLoaded() {
            notifyListeners {
                it.onRewardedVideoAdLoaded()
            }
        }

        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
            notifyListeners {
                it.onRewardedVideoAdPlayClicked(info)
            }
        }

        override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
            notifyListeners {
                it.onRewardedVideoAdPlayEnd(info)
            }
        }

        override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
            notifyListeners {
                it.onRewardedVideoAdPlayFailed(error, info)
            }
        }

        override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
            notifyListeners {
                it.onRewardedVideoAdPlayStart(info)
            }
        }
    }

    /**
     * Adds a listener built from the token and returns this proxy so calls can be chained before
     * or after createListener.
     */
    fun withAdjustLtvToken(adjustLtvToken: String): RewardVideoProxy {
        addListener(AdjustRewardVideoListener(adjustLtvToken))
        return this
    }

    /**
     * Same chaining as withAdjustLtvToken, adding a listener built from the context.
     */
    fun withContext(context: Context): RewardVideoProxy {
        addListener(RewardEventListener(context))
        return this
    }
}
