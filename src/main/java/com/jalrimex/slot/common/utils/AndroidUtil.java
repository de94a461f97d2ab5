/*
 * Adds to the package-check AndroidUtil. It reads meta-data strings at the activity and
 * application level, with a fallback value. It also gives the active network's type name and the
 * device's brand, model and Android release from Build.
 */
package com.jalrimex.slot.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

public class AndroidUtil extends com.pelnemex.tp.pkgcheck.utils.AndroidUtil {

	/**
	 * activity 自身 meta-data 中的字符串，没有时为 def
	 */
	public static String getMetaDataStringFromActivity(String key, String def, Activity activity) {
		try {
			// GET_META_DATA is needed here; without it metaData is null and def would always come
			// back.
			Bundle meta = activity.getPackageManager()
					.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
			// A key that holds a non-string value also gives def, since Bundle.getString returns
			// null for it.
			return meta == null || meta.getString(key) == null ? def : meta.getString(key);
		} catch (Exception e) {
			SLog.i("getMetaDataStringFromActivity fail:" + e);
			return def;
		}
	}

	/**
	 * application meta-data 中的字符串，没有时为 def
	 */
	public static String getMetaDataStringApplication(String key, String def, Context context) {
		try {
			// Reads the application tag's meta-data, not any activity's.
			Bundle meta = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null || meta.getString(key) == null ? def : meta.getString(key);
		} catch (Exception e) {
			SLog.i("getMetaDataStringApplication fail:" + e);
			return def;
		}
	}

	/**
	 * 当前网络类型名（WIFI、MOBILE…），无网络时为空串
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Guards against a missing service. With no active network, info is null and the result is
		// an empty string.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public static String getMobileBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getAndroidVer() {
		return Build.VERSION.RELEASE;
	}
}
