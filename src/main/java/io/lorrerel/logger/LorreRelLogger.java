package io.lorrerel.logger;

import android.app.Application;

import io.lorrerel.common.LorreRelLog;

/**
 * The app's logger module. It is set up once for the application; a later init is ignored.
 */
public class LorreRelLogger {
    private static Application application;

    public static synchronized void init(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        LorreRelLog.i("LorreRelLogger init - " + app.getPackageName());
    }
}
