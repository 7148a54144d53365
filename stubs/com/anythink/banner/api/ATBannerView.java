// Stand-in for the AnyThink (TopOn) ad SDK (see com.anythink.core.api.ATSDK): an empty banner view that
// reports a show once it is loaded and visible.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private boolean loaded;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing, unlike the real SDK's network request: it fills on the main looper whenever
     * ATSDK.init got an id and key.
     */
    public void loadAd() {
        ATSDK.load(() -> {
            loaded = true;
            shown = false;
            if (listener != null) listener.onBannerLoaded();
            reportShow();
        }, error -> {
            if (listener != null) listener.onBannerFailed(error);
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) ATSDK.post(this::reportShow);
    }

    private void reportShow() {
        if (loaded && !shown && getVisibility() == VISIBLE && listener != null) {
            shown = true;
            listener.onBannerShow(new ATAdInfo(placementId));
        }
    }
}
