// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry serves here.
// It keeps the events, default parameters and user properties it is given instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    /** Each logged event as its name plus its parameters (null when none were given). */
    public final List<Map.Entry<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());
    public Bundle defaultEventParameters;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new HashMap.SimpleEntry<>(name, params));
    }

    public void setDefaultEventParameters(Bundle params) {
        defaultEventParameters = params;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
