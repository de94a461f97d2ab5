/*
 * Reads and writes single values in a SharedPreferences file chosen by name. Each call opens the
 * file by name in private mode, and each write commits with apply. Because apply writes to disk in
 * the background, a later get in the same process sees the value at once, but it may not be on
 * disk yet. Getters return def when the key is absent.
 */
package io.lorrerel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in named SharedPreferences files.
 */
public class LorreRelSharedPref {

    private static SharedPreferences pref(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String name, String key, String def) {
        return pref(context, name).getString(key, def);
    }

    public static boolean get(Context context, String name, String key, boolean def) {
        // A key stored under another type makes getBoolean throw ClassCastException instead of
        // returning def; the same holds for getString and getLong.
        return pref(context, name).getBoolean(key, def);
    }

    public static long get(Context context, String name, String key, long def) {
        return pref(context, name).getLong(key, def);
    }

    public static void set(Context context, String name, String key, String value) {
        pref(context, name).edit().putString(key, value).apply();
    }

    public static void set(Context context, String name, String key, boolean value) {
        pref(context, name).edit().putBoolean(key, value).apply();
    }

    public static void set(Context context, String name, String key, long value) {
        pref(context, name).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String name, String key) {
        pref(context, name).edit().remove(key).apply();
    }

    public static void clear(Context context, String name) {
        // Removes every key in the named file, including keys this class did not write.
        pref(context, name).edit().clear().apply();
    }
}
