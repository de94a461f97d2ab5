// Stand-in for the update SDK's virtual-app runtime (lbvmrt.jar, which cannot be had), reached by
// InstallHelper through LBCallImpl at the authority <package>.lbvm. It keeps what it is told in the
// preferences file "lbvm": installPackage records an APK that parses (1, or -1), enablePackage
// enables a recorded package (1, or -1), getPackageInfo answers the recorded APK's PackageInfo,
// setPackageFlag / setResourcePath store per-package state, startActivity keeps the last intent it
// would run in the VM, attachBaseContext / onCreate note the process they hook.
package com.zentavo.sdk.vm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class VmProvider extends ContentProvider {

	public static volatile Intent lastStarted;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		SharedPreferences prefs = getContext().getSharedPreferences("lbvm", 0);
		Bundle result = new Bundle();
		String pkg = extras == null ? null : extras.getString("pkg");
		if ("installPackage".equals(method)) {
			PackageInfo pi = getContext().getPackageManager().getPackageArchiveInfo(arg, 0);
			if (pi == null) {
				result.putInt("result", -1);
			} else {
				prefs.edit().putString(pi.packageName + "/apk", arg).putBoolean(pi.packageName + "/enabled", true).commit();
				result.putInt("result", 1);
			}
		} else if ("enablePackage".equals(method)) {
			boolean known = prefs.contains(pkg + "/apk");
			if (known) {
				prefs.edit().putBoolean(pkg + "/enabled", true).commit();
			}
			result.putInt("result", known ? 1 : -1);
		} else if ("getPackageInfo".equals(method)) {
			String apk = prefs.getString(pkg + "/apk", null);
			if (apk != null && prefs.getBoolean(pkg + "/enabled", false)) {
				PackageInfo pi = getContext().getPackageManager().getPackageArchiveInfo(apk, extras.getInt("flags"));
				if (pi != null && pi.applicationInfo != null) {
					pi.applicationInfo.sourceDir = apk;
					pi.applicationInfo.publicSourceDir = apk;
				}
				result.putParcelable("info", pi);
			}
		} else if ("setPackageFlag".equals(method)) {
			long flags = prefs.getLong(pkg + "/flags", 0);
			long flag = extras.getLong("flag");
			flags = extras.getBoolean("on") ? flags | flag : flags & ~flag;
			prefs.edit().putLong(pkg + "/flags", flags).commit();
		} else if ("setResourcePath".equals(method)) {
			if (arg == null) {
				prefs.edit().remove(pkg + "/res").commit();
			} else {
				prefs.edit().putString(pkg + "/res", arg).commit();
			}
		} else if ("startActivity".equals(method)) {
			extras.setClassLoader(Intent.class.getClassLoader());
			lastStarted = extras.getParcelable("intent");
			result.putInt("result", lastStarted != null ? 1 : -1);
		} else if ("attachBaseContext".equals(method) || "onCreate".equals(method)) {
			prefs.edit().putBoolean("hooked/" + method + "/" + arg, true).commit();
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
