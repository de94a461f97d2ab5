// Stand-in for the IGAWorks SDK's sessions: records each start and end.
package com.igaworks;

import android.app.Activity;

import com.igaworks.adbrix.IgawAdbrix;

public class IgawCommon {
    public static void startSession(Activity activity) {
        IgawAdbrix.tracked.add("startSession");
    }

    public static void endSession() {
        IgawAdbrix.tracked.add("endSession");
    }
}
