// Stand-in for the IGAWorks SDK's sessions: records each start and end, and automatic tracking.
package com.igaworks;

import android.app.Activity;
import android.app.Application;

import com.igaworks.adbrix.IgawAdbrix;

public class IgawCommon {
    public static void autoSessionTracking(Application application) {
        IgawAdbrix.tracked.add("autoSessionTracking");
    }

    public static void startSession(Activity activity) {
        IgawAdbrix.tracked.add("startSession");
    }

    public static void endSession() {
        IgawAdbrix.tracked.add("endSession");
    }
}
