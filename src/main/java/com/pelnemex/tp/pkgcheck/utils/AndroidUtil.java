/*
 * Gives the app's version name and an MD5 of its own installed APK. Each falls back to an empty
 * string on failure.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class AndroidUtil {

	/**
	 * 应用版本名，取不到时为空串
	 */
	public static String getVerName(Context context) {
		try {
			// Flags 0 reads only the base package info, which already includes versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 已安装 APK 文件的 MD5（小写十六进制），读不到时为空串
	 */
	public static String getFileMd5(Context context) {
		// sourceDir is the base APK's path, so only that file is hashed.
		try (InputStream in = new FileInputStream(new File(context.getApplicationInfo().sourceDir))) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				digest.update(buf, 0, len);
			}
			// Md5Util.toHex is package-private and can be reached here because both classes are in
			// this package.
			return Md5Util.toHex(digest.digest(), false);
		} catch (Exception e) {
			TLog.i("getFileMd5 fail:" + e);
			return "";
		}
	}
}
