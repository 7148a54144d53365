package com.zenratra.sdk.cconfig;

import com.zenratra.sdk.cconfig.listener.ConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote config values of the data SDK, held in memory. A fetched set becomes the answered one when
 * it arrives and the listener is told STATUS_SUCCESSED with the fetch time.
 */
public class YFRemoteConfig {
    private static final YFRemoteConfig instance = new YFRemoteConfig();
    private final Map<String, String> values = new HashMap<>();
    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private ConfigStatusChangedListener listener;
    private long timestamp;

    public static YFRemoteConfig getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "1.0.0";
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(ConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Takes a fetched set of values. */
    public void onConfigFetched(Map<String, String> fetched, long time) {
        synchronized (this) {
            values.clear();
            values.putAll(fetched);
            timestamp = time;
        }
        if (listener != null) listener.onStatusChanged(ConfigStatusChangedListener.STATUS_SUCCESSED, time);
    }
}
