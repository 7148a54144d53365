// Stand-in for the AnyThink (TopOn) ad SDK (see com.anythink.core.api.ATSDK): a request fills with an
// empty native ad.
package com.anythink.nativead.api;

import android.content.Context;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATSDK;
import java.util.Map;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd nativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Empty here, so the extras are dropped, while the real SDK passes them on with its request.
     */
    public void setLocalExtra(Map<String, Object> extra) {}

    public void makeAdRequest() {
        ATSDK.load(() -> {
            nativeAd = new NativeAd();
            listener.onNativeAdLoaded();
        }, listener::onNativeAdLoadFail);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(nativeAd != null, nativeAd != null ? new ATAdInfo(placementId) : null);
    }
}
