/*
 * Hashes a string's UTF-8 bytes with MD5 and writes a digest as hex, in upper or lower case.
 */
package com.pelnemex.tp.pkgcheck.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * MD5，大写十六进制
	 */
	public static String getMD5(String s) {
		return toHex(digest(s), true);
	}

	/**
	 * MD5，小写十六进制
	 */
	public static String getmd5(String s) {
		return toHex(digest(s), false);
	}

	private static byte[] digest(String s) {
		try {
			// Every Java platform must provide MD5, so this wrapped exception is not expected.
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Package-private; AndroidUtil.getFileMd5 uses it too. The output is always twice as long as
	 * the input, so 16 bytes give 32 characters.
	 */
	static String toHex(byte[] bytes, boolean upper) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff makes the signed byte 0 to 255, so each byte gives exactly two digits. For
			// example, byte -1 gives ff.
			sb.append(String.format(upper ? "%02X" : "%02x", b & 0xff));
		}
		return sb.toString();
	}
}
