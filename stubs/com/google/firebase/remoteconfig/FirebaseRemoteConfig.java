// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry serves here.
// There is no Firebase server here: fetch() stays pending until onConfigFetched delivers the values it
// would have fetched; activate() makes them the answered ones. Defaults answer keys with no remote value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;
    private Task<Void> pendingFetch;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) return new FirebaseRemoteConfigValue(active.get(key), 2);
        if (defaults.containsKey(key)) return new FirebaseRemoteConfigValue(defaults.get(key), 1);
        return new FirebaseRemoteConfigValue("", 0);
    }

    public synchronized void setDefaults(Map<String, String> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    public synchronized Task<Void> fetch() {
        if (pendingFetch == null) pendingFetch = new Task<>();
        return pendingFetch;
    }

    /** Receives the values a fetch would bring and completes the pending fetch. */
    public void onConfigFetched(Map<String, String> values) {
        Task<Void> task;
        synchronized (this) {
            fetched.clear();
            fetched.putAll(values);
            task = pendingFetch;
            pendingFetch = null;
        }
        if (task != null) task.setResult(null);
    }

    public synchronized Task<Boolean> activate() {
        active.clear();
        active.putAll(fetched);
        Task<Boolean> task = new Task<>();
        task.setResult(true);
        return task;
    }
}
