// Stand-in for Umeng's remote config (com.umeng.cconfig.UMRemoteConfig), which no registry serves.
// There is no Umeng server here: values arrive through onConfigFetched (what the SDK's fetch would
// deliver) and become active on activeFetchConfig, or at once when auto-update is on.
package com.umeng.cconfig;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static final UMRemoteConfig instance = new UMRemoteConfig();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private OnConfigStatusChangedListener listener;

    public static UMRemoteConfig getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public synchronized String getConfigValue(String key) {
        return active.get(key);
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    /** Receives a fetched set of values; the listener hears of it as the real SDK's fetch would tell it. */
    public void onConfigFetched(Map<String, String> values) {
        synchronized (this) {
            fetched.clear();
            fetched.putAll(values);
        }
        if (listener != null) listener.onFetchComplete();
        if (settings.autoUpdateModeEnabled) activeFetchConfig();
    }

    public void activeFetchConfig() {
        synchronized (this) {
            active.clear();
            active.putAll(fetched);
        }
        if (listener != null) listener.onActiveComplete();
    }
}
