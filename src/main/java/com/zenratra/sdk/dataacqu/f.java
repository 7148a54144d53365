package com.zenratra.sdk.dataacqu;

import android.content.Context;
import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.g.DataManager;
import com.zenratra.sdk.dataacqu.h.InitCallback;
import com.zenratra.sdk.dataacqu.network.CounterStore;
import com.zenratra.sdk.dataacqu.network.DeviceInfo;
import com.zenratra.sdk.dataacqu.network.IdUtils;
import com.zenratra.sdk.dataacqu.network.NetworkMonitor;
import com.zenratra.sdk.dataacqu.network.RemoteConfig;
import com.zenratra.sdk.dataacqu.network.ServerClock;
import com.zenratra.sdk.dataacqu.network.StringUtils;
import com.zenratra.utils.Log2;
import com.zenratra.utils.PersistentCache;

import org.json.JSONObject;

import java.util.Map;

/**
 * The data SDK's entry points: e starts it, n captures an event, r captures user properties and k
 * gives the registration of an app id.
 */
public class f {
    private static String appId;

    /**
     * Reads the app id from the manifest meta-data EAS_APP_ID, fills the device settings and starts
     * the store, the network monitor (which syncs the clock and flushes) and the remote settings.
     */
    public static synchronized void e(Context context, InitCallback callback) {
        Context app = context.getApplicationContext();
        String id = DeviceInfo.getMetaData(app, "EAS_APP_ID");
        if (StringUtils.isEmpty(id)) {
            callback.onInitError("EAS_APP_ID meta-data missing");
            return;
        }
        try {
            CounterStore.init(app);
            PersistentCache cache = CounterStore.getCache();
            SdkConfig config = SdkConfig.getInstance();
            String deviceId = cache.getString("__did");
            if (StringUtils.isEmpty(deviceId)) {
                deviceId = IdUtils.generateId();
                cache.putString("__did", deviceId);
            }
            config.deviceId = deviceId;
            config.environment = DeviceInfo.isTestDevice(app) ? "test" : "production";
            config.osVersion = DeviceInfo.getOsVersion();
            config.deviceVendor = DeviceInfo.getManufacturer();
            config.deviceModel = DeviceInfo.getModel();
            config.deviceType = DeviceInfo.isTablet(app) ? "tablet" : "phone";
            int[] size = DeviceInfo.getScreenSize(app);
            config.dpiWidth = size[0];
            config.dpiHeight = size[1];
            config.language = DeviceInfo.getLanguage2();
            config.zone = ServerClock.getTimeZoneOffset();
            config.pkgName = app.getPackageName();
            config.currentVersion = DeviceInfo.getAppVersion(app);

            // First start and the count of days the app was started on, kept per app id.
            AppRegistry reg = AppRegistry.get(id);
            long now = System.currentTimeMillis();
            String firstKey = "__first_start_time_" + id;
            String first = cache.getString(firstKey);
            if (StringUtils.isEmpty(first)) {
                first = String.valueOf(now);
                cache.putString(firstKey, first);
            }
            reg.firstStartTime = Long.parseLong(first);
            int today = (int) (now / 86400000L);
            if (cache.getInt("__active_day_" + id, -1) != today) {
                cache.putInt("__active_day_" + id, today);
                CounterStore.incrementCounter("__active_days_" + id, 1);
            }
            reg.activeDays = cache.getInt("__active_days_" + id, 1);

            appId = id;
            // The store must exist before the network monitor, whose callback flushes it.
            DataManager.getInstance().init(app);
            NetworkMonitor.getInstance().init(app);
            RemoteConfig.fetchConfig(id);
        } catch (Exception e) {
            Log2.error("init failed: " + e.getMessage());
            callback.onInitError(String.valueOf(e.getMessage()));
            return;
        }
        callback.onInitSuccess();
    }

    /**
     * Captures an event, unless the remote settings switched uploads off or disabled this event.
     */
    public static void n(String event, Map<String, Object> props) {
        if (appId == null) return;
        AppRegistry reg = AppRegistry.get(appId);
        if (reg.eventEnabled == 0 || reg.disabledEvents.contains(event)) return;
        DataRecord rec = newRecord(props);
        rec.type = "event";
        rec.eventName = event;
        DataManager.getInstance().addEvent(rec);
    }

    /**
     * Captures user properties; a later value of a property replaces an earlier one.
     */
    public static void r(Map<String, Object> props) {
        if (appId == null) return;
        DataRecord rec = newRecord(props);
        rec.type = "user";
        rec.dataType = "user_set";
        DataManager.getInstance().addUser(rec);
    }

    /** The registration of an app id started here, or null. */
    public static AppRegistry k(String id) {
        return id.equals(appId) ? AppRegistry.get(id) : null;
    }

    private static DataRecord newRecord(Map<String, Object> props) {
        DataRecord rec = new DataRecord();
        rec.appId = appId;
        rec.props = props == null ? null : new JSONObject(props);
        ServerClock clock = ServerClock.getInstance();
        rec.eventTime = clock.currentTimeMillis();
        rec.elapsedRealTime = SystemClock.elapsedRealtime();
        rec.dataStatus = clock.synced ? 2 : 1;
        return rec;
    }
}
