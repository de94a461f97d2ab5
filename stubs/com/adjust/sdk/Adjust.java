// Stand-in for the Adjust SDK: records its start, sessions and tracked events, one line each.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    /** "onCreate token environment", "onResume", "onPause", "trackEvent token revenue currency order". */
    public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

    public static void onCreate(AdjustConfig config) {
        tracked.add("onCreate " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        tracked.add("onResume");
    }

    public static void onPause() {
        tracked.add("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        tracked.add("trackEvent " + event);
    }
}
