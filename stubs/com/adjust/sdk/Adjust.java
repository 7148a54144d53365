// Stand-in for the Adjust attribution SDK (com.adjust.sdk), which no registry serves. Nothing is sent:
// once started with a config, it keeps the events it is given (with their callback parameters) in
// trackedEvents, in order; before that, as the SDK does, it drops them.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig config;
    public static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null) trackedEvents.add(event);
    }

    public static void onResume() {}

    public static void onPause() {}
}
