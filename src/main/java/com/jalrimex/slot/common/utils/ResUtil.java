/*
 * Adds lookups by name for layout and view ids to the package-check ResUtil.
 */
package com.jalrimex.slot.common.utils;

import android.content.Context;

public class ResUtil extends com.pelnemex.tp.pkgcheck.utils.ResUtil {

	/**
	 * 按名字查找 layout 资源 id，没有时为 0
	 */
	public static int getLayoutId(Context context, String name) {
		// getIdentifier gives 0 for an unknown name.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * ActivityUtil.setLogo uses this to find slot_logorootLayout. It gives 0 when that id is
	 * missing.
	 */
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
