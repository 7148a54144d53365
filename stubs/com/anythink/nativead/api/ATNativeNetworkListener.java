// Stand-in for the AnyThink (TopOn) ad SDK (see com.anythink.core.api.ATSDK).
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();
    void onNativeAdLoadFail(AdError error);
}
