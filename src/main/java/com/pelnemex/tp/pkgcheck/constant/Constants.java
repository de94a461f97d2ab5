/*
 * Holds the log tag, plus the server base address and the check path that are joined into the
 * check URL.
 */
package com.pelnemex.tp.pkgcheck.constant;

public class Constants {

	public static final String TAG="TpPkgCheck";

	/**
	 * 请求服务器基类地址
	 */
	public static String SLOTBASE="https://slot.example";
	/**
	 * 检查更新接口
	 */
	public static String CHECKPKGURL="/subpkg/checkSubPkg";
}
