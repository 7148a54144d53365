// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure), which no registry serves.
// init and preInit only keep the app key and channel they are given.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean logEnabled;
    public static String appKey;
    public static String channel;
    /** True once init ran (the user accepted the policy); preInit alone leaves it false. */
    public static boolean started;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String secret) {
        preInit(context, appKey, channel);
        started = true;
    }
}
