// Stand-in for the AnyThink (TopOn) ad SDK, which no registry serves. No ad network is reached: the SDK
// counts as started once init gets an app id and key, and its ads then fill without content. Every
// answer comes later on the main looper, as the SDK's do.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public class ATSDK {
    private static boolean started;

    public static void init(Context context, String appId, String appKey) {
        started = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
    }

    /** Answers a load request: a fill once started, else an error. For the stand-in's ad classes. */
    public static void load(Runnable onFill, Consumer<AdError> onFail) {
        boolean fill = started;
        post(() -> {
            if (fill) onFill.run();
            else onFail.accept(new AdError("2001", "SDK not initialised", ""));
        });
    }

    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
