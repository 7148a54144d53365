package com.zenratra.sdk.dataacqu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-app state of the data SDK, keyed by app id.
 */
public class AppRegistry {
    private static final Map<String, AppRegistry> apps = new HashMap<>();

    public String bid;
    public long firstStartTime;
    public int activeDays;
    /** 1: events are uploaded; 0: the remote settings switched uploads off. */
    public int eventEnabled = 1;
    public List<String> disabledEvents = new ArrayList<>();

    public static synchronized AppRegistry get(String appId) {
        AppRegistry reg = apps.get(appId);
        if (reg == null) {
            reg = new AppRegistry();
            apps.put(appId, reg);
        }
        return reg;
    }

    public static AppRegistry getAppState(String appId) {
        return get(appId);
    }

    /** The SDK version this app id is registered with. */
    public String d() {
        return SdkConfig.getInstance().sdkVersion;
    }
}
