package com.jalrimex.slot.common.utils;

import android.util.Log;

import com.pelnemex.tp.pkgcheck.constant.Constants;

/**
 * The slot SDK's name for the package check's TLog, with a tagged and a debug line.
 */
public class SLog extends com.pelnemex.tp.pkgcheck.utils.TLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String msg) {
		Log.d(Constants.TAG, msg);
	}
}
