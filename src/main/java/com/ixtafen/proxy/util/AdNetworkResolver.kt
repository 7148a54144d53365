package com.ixtafen.proxy.util

/**
 * Names the ad network behind an ad from the network firm id that the ad SDK reports.
 */
object AdNetworkResolver {
    private val names = mapOf(
        1 to "facebook",
        2 to "admob",
        6 to "mintegral",
        8 to "gdt",
        15 to "pangle",
        22 to "baidu",
        28 to "kuaishou",
        29 to "sigmob",
    )

    fun resolve(networkFirmId: Int?): String = names[networkFirmId] ?: "unknown"
}
