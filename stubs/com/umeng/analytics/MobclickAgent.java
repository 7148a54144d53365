// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves.
// It keeps the events it is given, in order, instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** Each logged event as its name plus its parameters (empty for the plain overload). */
    public static final List<Map.Entry<String, Map<String, Object>>> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String event) {
        events.add(new HashMap.SimpleEntry<>(event, new HashMap<>()));
    }

    public static void onEventObject(Context context, String event, Map<String, Object> params) {
        events.add(new HashMap.SimpleEntry<>(event, new HashMap<>(params)));
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
