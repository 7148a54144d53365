package com.ixtafen.ad

import com.ixtafen.proxy.util.AdNetworkResolver

/**
 * adNames[networkFirmId] names the ad network, as the proxy listeners do.
 */
internal object adNames {
    operator fun get(networkFirmId: Int?): String = AdNetworkResolver.resolve(networkFirmId)
}
