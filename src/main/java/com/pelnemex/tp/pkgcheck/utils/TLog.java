/*
 * Writes info-level log lines under the shared Constants.TAG.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.util.Log;

import com.pelnemex.tp.pkgcheck.constant.Constants;

public class TLog {

	public static void i(String msg) {
		Log.i(Constants.TAG, msg);
	}
}
