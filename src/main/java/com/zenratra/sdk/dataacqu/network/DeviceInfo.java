/*
 * Static helpers that gather device, locale and app-package facts from Android APIs, with no state
 * shared between them. Several lookups catch failures and return an empty, zeroed, null or false
 * value rather than throwing, and the build-string getters fall back to "UNKNOWN".
 */
package com.zenratra.sdk.dataacqu.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zenratra.utils.Log2;

import java.util.Locale;

public class DeviceInfo {

    public static String getAppVersion(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            // A missing package or any lookup failure yields an empty string rather than null.
            return "";
        }
        return pi.versionName;
    }

    public static int[] getScreenSize(Context ctx) {
        // Stays {0, 0} if both the display query and the DisplayMetrics fallback fail.
        int[] screenSize = new int[2];
        try {
            WindowManager wm = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
            Display display = wm.getDefaultDisplay();
            int orientation = display.getRotation();

            int width = 0;
            int height = 0;
            Point point = new Point();
            // getRealSize reports the full display including system bars; older API levels fall
            // back to getSize or the deprecated width and height getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(point);
                width = point.x;
                height = point.y;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(point);
                width = point.x;
                height = point.y;
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }

            // Width and height are swapped back to the natural orientation when the display is
            // rotated 90 or 270 degrees: a phone at ROTATION_90 reporting 2340x1080 returns width
            // 1080 and height 2340.
            screenSize[0] = pickWidth(orientation, width, height);
            screenSize[1] = pickHeight(orientation, width, height);
        } catch (Exception e) {
            // The fallback takes DisplayMetrics as reported, without the rotation swap.
            if (ctx.getResources() != null) {
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                screenSize[0] = dm.widthPixels;
                screenSize[1] = dm.heightPixels;
            }
        }
        return screenSize;
    }

    public static boolean isTablet(Context context) {
        // True for the SCREENLAYOUT_SIZE_LARGE and XLARGE size classes.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getLanguage2() {
        String language2 = "";
        Locale locale;
        // From Android N the first entry of the user's locale list is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        language2 = locale.getLanguage();

        // 处理中文简繁体的情况
        if (language2.contains("zh") && locale.getScript().contains("Hant")){
            language2 = "tw";
        } else if (language2.contains("zh") && locale.getScript().contains("Hans")) {
            language2 = "zh";
        }
        return language2;
    }

    public static String getMetaData(Context context, String key){
        // Returns null for an empty key, when the app has no meta-data bundle, or when the lookup
        // throws; Bundle.getString also gives null for an absent key.
        if (TextUtils.isEmpty(key)){
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                return bundle.getString(key);
            }

        } catch (Exception e) {
            Log2.error(e.getMessage());
        }
        return null;
    }

    /**
     * Both pickers take the dimension from the opposite axis unless rotation is 0 or 180.
     */
    private static int pickWidth(int orientation, int width, int height) {
        return (orientation != Surface.ROTATION_0)
                && (orientation != Surface.ROTATION_180) ? height
                : width;
    }

    private static int pickHeight(int orientation, int width, int height) {
        return (orientation != Surface.ROTATION_0)
                && (orientation != Surface.ROTATION_180) ? width
                : height;
    }



    public static boolean isTestDevice(Context ctx) {
        Log2.debug("[isTestDeviceDebugModle] start check device modle");
        if (ctx == null) {
            return false;
        }
        boolean isTestDevice = false;
        try {
            // Compares the device's Bluetooth name from Settings.Secure with a fixed test-device
            // name; a null context or a read failure gives false.
            String name = Settings.Secure.getString(ctx.getContentResolver(), "bluetooth_name");
            if ("examplecorp_Android_Test_Device".equals(name)) {
                isTestDevice = true;
            } else {
                isTestDevice = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log2.debug("[isTestDeviceDebugModle] Device has open debugModle: " + isTestDevice);
        return isTestDevice;
    }

     /**
     * @return 获取设备厂商，如samsung
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // Empty build values fall back to "UNKNOWN" and others are trimmed of surrounding
        // whitespace; model and OS version follow the same rule.
        if (StringUtils.isEmpty(manufacturer)) {
            manufacturer = "UNKNOWN";
        } else {
            manufacturer = manufacturer.trim();
        }
        return manufacturer;
    }

    /**
     * @return 设备型号，如SM-G9300
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (StringUtils.isEmpty(model)) {
            model = "UNKNOWN";
        } else {
            model = model.trim();
        }
        return model;
    }

    /**
     * @return 安卓系统版本，如6.0
     */
    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        if (StringUtils.isEmpty(osVersion)) {
            osVersion = "UNKNOWN";
        } else {
            osVersion = osVersion.trim();
        }
        return osVersion;
    }
}
