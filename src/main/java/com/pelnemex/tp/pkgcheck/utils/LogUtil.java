/*
 * Writes error-level messages to Android's log only while the static ShouldLog flag is true.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.util.Log;

public class LogUtil {
	private static boolean ShouldLog = true;

	public static void LogE(String TAG, String content){

		if (ShouldLog){
			Log.e(TAG,content);
		}
	}
}
