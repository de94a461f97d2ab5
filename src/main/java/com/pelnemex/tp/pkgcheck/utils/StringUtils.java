/*
 * isNotEmpty is true only for a non-null string with at least one character, so a single space
 * counts.
 */
package com.pelnemex.tp.pkgcheck.utils;

public class StringUtils {

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
