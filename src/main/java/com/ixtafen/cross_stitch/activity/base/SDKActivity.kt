/*
 * Ties activity lifecycle callbacks to two analytics SDKs: Adjust is paused and resumed with the
 * activity, and EwEventSDK hooks run on pause, resume and destroy, each after the superclass call.
 */
package com.ixtafen.cross_stitch.activity.base

import android.os.Bundle
import com.adjust.sdk.Adjust
import com.ixtafen.event.EwEventSDK
import com.ixtafen.transmit.TransmitActivity

open class SDKActivity : TransmitActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EwEventSDK.l(this)
    }

    override fun onPause() {
        super.onPause()
        EwEventSDK.m(this)
        Adjust.onPause()
    }

    override fun onResume() {
        super.onResume()
        Adjust.onResume()
        EwEventSDK.n(this)
    }
}
