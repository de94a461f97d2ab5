/*
 * Looks up a string resource id by name in the app's own package, giving 0 when none matches.
 */
package com.pelnemex.tp.pkgcheck.utils;

import android.content.Context;

public class ResUtil {

	/**
	 * 按名字查找 string 资源 id，没有时为 0
	 */
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
