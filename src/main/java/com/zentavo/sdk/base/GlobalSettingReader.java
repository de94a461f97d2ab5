/*
 * Reads a static int or boolean field, named by the caller, from the class
 * com.zentavo.open.GlobalSettings, which is loaded through the app's class loader. When the class
 * or field cannot be read, the caller's default is returned instead.
 */
package com.zentavo.sdk.base;

import android.content.Context;

import java.lang.reflect.Field;

public class GlobalSettingReader {
    
    // 通过反射读取 GlobalSettings 的静态字段，失败时返回默认值
    public static int getGlobalInt(Context context, String fieldName, int def) {
		try {
			ClassLoader cl = BaseUtil.getAppClassLoader(context);
			Class<?> clz = Class
					.forName("com.zentavo.open.GlobalSettings", false, cl);
			Field field = clz.getDeclaredField(fieldName);
			// Passing null works only for a static field; a missing class, a missing or non-static
			// field, or a wrong type all land in the catch block, leaving def unchanged.
			def = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
    }

    /**
     * Same lookup as getGlobalInt but reads a boolean; for example, a missing field returns def as
     * given.
     */
    public static boolean getGlobalBoolean(Context context, String fieldName, boolean def) {
		try {
			ClassLoader cl = BaseUtil.getAppClassLoader(context);
			Class<?> clz = Class
					.forName("com.zentavo.open.GlobalSettings", false, cl);
			Field field = clz.getDeclaredField(fieldName);
			def = field.getBoolean(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
    }
}
