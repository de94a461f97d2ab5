package com.zentavo.sdk.util;

import android.util.Log;

/**
 * The SDK's log. A message is formatted only when arguments are given, so text that holds a '%'
 * passes unchanged; a message that does not format is logged as it is. Never throws.
 */
public class SdkLogger {

    private static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (Exception e) {
            return fmt;
        }
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void verbose(String tag, String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Throwable t, Object... args) {
        Log.w(tag, format(fmt, args), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void debugException(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }
}
