package io.lorrerel.logger;

import android.app.Application;
import android.util.Log;

/**
 * The app's logger module. It is set up once for the application; a later init for the same
 * application is ignored.
 */
public class LorreRelLogger {
    private static Application application;

    public static synchronized void init(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        Log.i("LorreRelLogger", "init - " + app.getPackageName());
    }
}
