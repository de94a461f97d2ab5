/*
 * Callback pair that reports whether the server accepted the package check.
 */
package com.pelnemex.tp.pkgcheck.face;

public interface ICheckResult {
	/**
	 * 校验结果获取
	 */
	void onSuc();
	
	/**
	 * 校验失败结果获取
	 */
	void onFal();
	
}
