/*
 * Thin wrappers over android.util.Log, one per level (debug, info, warn and error), all writing
 * under the same tag so the SDK's output can be filtered as one stream.
 */
package com.zenratra.utils;

import android.util.Log;

/**
 * Logcat output of the data SDK under one tag.
 */
public class Log2 {
    private static final String TAG = "EasSDK";

    public static void debug(String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // message; the other three methods do the same.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
