/*
 * Tracks device connectivity and reports the current network type. init stores a Context and calls
 * registerListener, which registers a CONNECTIVITY_ACTION broadcast receiver before Lollipop and a
 * ConnectivityManager network callback from Lollipop on. Each time a network becomes available,
 * startTimeSync runs, which starts the ServerClock sync, the HostProbe probe and the DataManager
 * flush in that order. getNetworkType returns "wifi" or a cellular generation string and caches it
 * until a lost network or a connectivity broadcast clears the cache. System queries are guarded by
 * checkPermission, which reaches ContextCompat by reflection and remembers granted permissions;
 * init must come first because these methods read the stored context.
 */
package com.zenratra.sdk.dataacqu.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenratra.sdk.dataacqu.g.DataManager;
import com.zenratra.utils.Log2;

import java.util.HashSet;
import java.util.Set;

public class NetworkMonitor {
    /**
     * Set only by init; the system-service lookups and the reflective permission check all read
     * it.
     */
    private Context context;
    /**
     * Created lazily in registerListener, so a repeated registration reuses the same receiver
     * object.
     */
    private ConnectivityReceiver receiver;
    /**
     * Last computed network type: "wifi", a generation such as "4g", or an empty string; null
     * until first computed and again after clearCachedNetworkType.
     */
    private String cachedNetworkType;
    private static NetworkMonitor instance;
    /**
     * Holds permissions found granted, or assumed granted when no ContextCompat class exists;
     * denied permissions are never added, so they are checked again on every call.
     */
    private final Set<String> grantedPermissions = new HashSet<>();

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Called when connectivity appears: once at registration before Lollipop if the network is
     * already up, from the receiver after a broadcast, and from the callback's onAvailable.
     */
    public static void startTimeSync() {
        ServerClock.getInstance().startSync();
        HostProbe.getInstance().probeHosts();
        DataManager.getInstance().flush();
    }

    /**
     * 检测运行时权限
     *
     * @param permission 需要申请的权限
     */
    public boolean checkPermission(String permission) {
        // Any failure in the lookup or the reflective call lands in the catch below, which returns
        // true without caching, so callers go on as if the permission were granted.
        try {
            if (grantedPermissions.contains(permission)) {
                return true;
            }

            // The androidx class is tried first, then the older support library; Class.forName
            // throws when a class is absent, which leaves the variable null.
            Class<?> ContextCompat = null;
            try {
                ContextCompat = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception ignored) {
            }

            if (ContextCompat == null) {
                try {
                    ContextCompat = Class.forName("android.support.v4.content.ContextCompat");
                } catch (Exception ignored) {
                }
            }

            // 没引入support包
            if (ContextCompat == null) {
                grantedPermissions.add(permission);
                return true;
            }

            // checkSelfPermission is static, so the receiver passed to invoke is null, and the
            // returned Object is unboxed to compare with PERMISSION_GRANTED.
            int result = (Integer) ContextCompat.getMethod("checkSelfPermission", Context.class, String.class).invoke(null, context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                Log2.log("You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + "<uses-permission android:name=\"" + permission + "\" />");
                // A denial is not cached, so the permission is asked again on the next call.
                return false;
            }
            grantedPermissions.add(permission);
        } catch (Exception e) {
            Log2.error(e.getMessage());
            return true;
        }
        return true;
    }

    public void clearCachedNetworkType() {
        cachedNetworkType = null;
    }

    public void init(Context context) {
        this.context = context;
        registerListener();
    }

    @SuppressLint("WrongConstant")
    public boolean isNetworkAvailable() {
        // Without ACCESS_NETWORK_STATE the device is reported offline without querying
        // ConnectivityManager.
        if (!checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return hasActiveNetwork(cm);
        } catch (Exception e) {
            Log2.error(e.getMessage());
            return false;
        }
    }

    /**
     * From API 23 the active Network's capabilities decide, through hasUsableCapabilities; a
     * missing active network or missing capabilities gives false. Older releases use isConnected
     * on the active NetworkInfo.
     */
    private boolean hasActiveNetwork(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    return hasUsableCapabilities(networkCapabilities);
                }
            }
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private boolean hasWifiTransport(ConnectivityManager connectivityManager) {
        if (Build.VERSION.SDK_INT >= 23) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
            return false;
        }
        // Before API 23 this looks at the Wi-Fi network itself rather than the active network, and
        // a connecting state also counts.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @SuppressLint("MissingPermission")
    private String getNetworkGeneration(TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        // Stays NETWORK_TYPE_UNKNOWN when telephonyManager is null or the lookup throws; that
        // triggers the fallback below.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (telephonyManager != null) {
            // On API 30 and later getDataNetworkType is used only with READ_PHONE_STATE or carrier
            // privileges; otherwise getNetworkType is tried, and the catch logs any exception and
            // keeps UNKNOWN.
            if (Build.VERSION.SDK_INT >= 30
                    && (checkPermission(Manifest.permission.READ_PHONE_STATE) || telephonyManager.hasCarrierPrivileges())) {
                networkType = telephonyManager.getDataNetworkType();
            } else {
                try {
                    networkType = telephonyManager.getNetworkType();
                } catch (Exception e) {
                    Log2.error(e.getMessage());
                }
            }
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            // On API 30 and later an unknown type yields "" at once. Earlier releases use the
            // active NetworkInfo subtype instead; for example, a subtype of NETWORK_TYPE_HSPAP
            // then maps to "3g".
            if (Build.VERSION.SDK_INT >= 30) {
                return "";
            }
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    networkType = activeNetworkInfo.getSubtype();
                }
            }
        }
        // Codes not listed, including UNKNOWN, fall to the default and give "".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "";
        }
    }

    /**
     * 判断该网络是否可用
     *
     * @param capabilities 网络能力
     * @return 该网络是否可用
     */
    @SuppressLint("WrongConstant")
    public boolean hasUsableCapabilities(NetworkCapabilities capabilities) {
        // Requires non-null capabilities and Lollipop or later; after that, any one of the listed
        // transports is enough, and so is a validated capability on its own.
        return capabilities != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(7)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

    public String getNetworkType() {
        // A cached value is returned only when StringUtils.isNotEmpty accepts it; otherwise the
        // type is worked out again.
        if (StringUtils.isNotEmpty(cachedNetworkType)) {
            return cachedNetworkType;
        }
        // A missing permission, no active network or an exception each return the current cache,
        // possibly null, without updating it.
        if (!checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return cachedNetworkType;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (!hasActiveNetwork(connectivityManager)) {
                    return cachedNetworkType;
                }
                // Wi-Fi is checked before cellular. A null ConnectivityManager skips both checks
                // and goes straight to the telephony path.
                if (hasWifiTransport(connectivityManager)) {
                    return cachedNetworkType = "wifi";
                }
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The generation string is cached even when it is empty.
            return cachedNetworkType = getNetworkGeneration(telephonyManager, connectivityManager);
        } catch (Exception e) {
            Log2.error(e.getMessage());
            return cachedNetworkType;
        }
    }

    /**
     * 注册网络监听
     */
    public void registerListener() {
        try {
            // Before Lollipop a sync starts right away if the network is already up, and then the
            // receiver is registered. Later releases register the callback with a NetworkRequest
            // built from default settings, and its onAvailable starts the sync.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (getInstance().isNetworkAvailable()) {
                    startTimeSync();
                }
                if (receiver == null) {
                    receiver = new ConnectivityReceiver();
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver, intentFilter);
                Log2.log("Register BroadcastReceiver");
            } else {
                if (callback == null) {
                    callback = new ConnectivityCallback();
                }
                NetworkRequest networkRequest = new NetworkRequest.Builder().build();
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.registerNetworkCallback(networkRequest, callback);
                    Log2.log("Register ConnectivityManager");
                }
            }
        } catch (Exception e) {
            // A failed registration is only logged, so no connectivity listener exists afterwards.
            Log2.error(e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            NetworkMonitor.startTimeSync();
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Clearing the cache makes the next getNetworkType work out the type again from the
            // remaining network.
            clearCachedNetworkType();
        }
    }

    /**
     * Created lazily in registerListener on Lollipop and later, and reused by any later
     * registration.
     */
    private ConnectivityCallback callback;

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. The cache is cleared before the availability check, so a
            // later getNetworkType reflects the new state.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                clearCachedNetworkType();
                if (isNetworkAvailable()) {
                    startTimeSync();
                }
            }
        }
    }
}
