/*
 * isEmpty is the negation of isNotEmpty, so it is true for null and for a zero-length string.
 */
package com.jalrimex.slot.common.utils;

public class StringUtils extends com.pelnemex.tp.pkgcheck.utils.StringUtils {

	public static boolean isEmpty(String s) {
		return !isNotEmpty(s);
	}
}
