/*
 * Reads and writes strings in one private SharedPreferences file, giving def for a missing key.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.content.Context;

public class SPUtil {

	/**
	 * All keys share this one file, so keys from different callers must not collide.
	 */
	private static final String FILE = "tp_pkgcheck";

	public static String readString(Context context, String key, String def) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void writeString(Context context, String key, String value) {
		// apply writes to disk in the background, but readString sees the new value at once.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
