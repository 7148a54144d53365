/*
 * Relays rewarded-video callbacks from the AnyThink SDK to several ATRewardVideoListener instances
 * at once. A proxy starts with an optional listener, and withAdjustLtvToken and withContext add
 * more to the same set. The object returned by createListener is the one that receives callbacks:
 * each of its methods runs notifyListeners, which calls the same method with the same arguments on
 * every listener in the set. The set is read when each event arrives, so listeners added after
 * createListener still receive later events.
 */
package com.ixtafen.proxy.ads

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.proxy.ads2.AdjustRewardVideoListener
import com.ixtafen.proxy.ads2.RewardEventListener

class RewardVideoProxy(listener: ATRewardVideoListener?) : ListenerProxy<ATRewardVideoListener>(listener) {

    /**
     * Each call builds a new forwarder, but every forwarder reads this proxy's single listener
     * set, so any of them delivers events to the same listeners.
     */
    override fun createListener(): ATRewardVideoListener = object : ATRewardVideoListener {
        override fun onReward(info: ATAdInfo?) {
            notifyListeners {
                onReward(info)
            }
        }

        override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
            notifyListeners {
                onRewardedVideoAdClosed(info)
            }
        }

        override fun onRewardedVideoAdFailed(error: AdError?) {
            notifyListeners {
                onRewardedVideoAdFailed(error)
            }
        }

        override fun onRewardedVideoAdLoaded() {
            notifyListeners {
                onRewardedVideoAdLoaded()
            }
        }

        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
            notifyListeners {
                onRewardedVideoAdPlayClicked(info)
            }
        }

        override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
            notifyListeners {
                onRewardedVideoAdPlayEnd(info)
            }
        }

        override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
            notifyListeners {
                onRewardedVideoAdPlayFailed(error, info)
            }
        }

        override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
            notifyListeners {
                onRewardedVideoAdPlayStart(info)
            }
        }
    }

    /**
     * Returns this so calls can be chained. Listeners are called in HashSet iteration order, not
     * in the order they were added.
     */
    fun withAdjustLtvToken(adjustLtvToken: String): RewardVideoProxy {
        addListener(AdjustRewardVideoListener(adjustLtvToken))
        return this
    }

    fun withContext(context: Context): RewardVideoProxy {
        addListener(RewardEventListener(context))
        return this
    }
}
