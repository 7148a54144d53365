// Stand-in for the AnyThink (TopOn) ad SDK (see com.anythink.core.api.ATSDK): a loaded native ad with
// no content, so it never reports an impression or a click.
package com.anythink.nativead.api;

public class NativeAd {
    public void onResume() {}

    public void onPause() {}

    public void setNativeEventListener(ATNativeEventListener listener) {}

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {}
}
