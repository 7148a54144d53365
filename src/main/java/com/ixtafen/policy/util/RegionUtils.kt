package com.ixtafen.policy.util

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Region of the user, from the SIM or network country and else from the locale.
 */
class RegionUtils private constructor() {

    private fun country(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val iso = telephony?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephony?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return iso.uppercase(Locale.US)
    }

    fun isChinaRegion(context: Context): Boolean = country(context) == "CN"

    fun isGdprRegion(context: Context): Boolean = country(context) in GDPR_COUNTRIES

    fun getNavigationBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    companion object {
        val instance = RegionUtils()

        // The EU, the rest of the EEA, the United Kingdom and Switzerland.
        private val GDPR_COUNTRIES = setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"
        )
    }
}
