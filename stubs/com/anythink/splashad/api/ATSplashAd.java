// Stand-in for the AnyThink (TopOn) ad SDK (see com.anythink.core.api.ATSDK): a shown splash reports
// show, then dismiss; it adds no view to the container.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import java.util.Map;

public class ATSplashAd {
    private final String placementId;
    private ATSplashAdListener listener;
    private boolean ready;

    /**
     * Here timeoutMs and defaultConfig are ignored, so onAdLoadTimeout never fires; the SDK
     * reports a load that runs past its timeout.
     */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int timeoutMs, String defaultConfig) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {}

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        ATSDK.load(() -> {
            if (listener == null) return;
            ready = true;
            listener.onAdLoaded(false);
        }, error -> {
            if (listener != null) listener.onNoAdError(error);
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready || listener == null) return;
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        ATSDK.post(() -> {
            listener.onAdShow(info);
            listener.onAdDismiss(info, new ATSplashAdExtraInfo());
        });
    }

    public void onDestory() {
        listener = null;
        ready = false;
    }
}
