// Stand-in for the AnyThink (TopOn) ad SDK (see com.anythink.core.api.ATSDK): the view a native ad is
// rendered into; the stand-in renders no content.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) {
        super(context);
    }
}
