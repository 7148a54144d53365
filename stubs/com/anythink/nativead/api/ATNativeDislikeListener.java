// Stand-in for the AnyThink (TopOn) ad SDK (see com.anythink.core.api.ATSDK).
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public abstract class ATNativeDislikeListener {
    public abstract void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo info);
}
