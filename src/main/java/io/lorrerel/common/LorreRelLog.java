/*
 * Static logging wrapper under one tag. v, d and i are written only while external is false, while
 * w and e are always written. initialize and onDestroy both return to full logging.
 */
package io.lorrerel.common;

import android.util.Log;

/**
 * SDK log. Everything is written until setExternal switches to the production mode, which keeps
 * only warnings and errors.
 */
public class LorreRelLog {
    private static final String TAG = "LorreRel";

    /**
     * Static, so every caller in the process sees the same mode.
     */
    private static boolean external;

    public static void initialize() {
        external = false;
    }

    public static void setExternal() {
        external = true;
    }

    public static void onDestroy() {
        external = false;
    }

    public static void v(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (!external) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (!external) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (!external) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
