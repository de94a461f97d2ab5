/*
 * Base type for server replies, holding only the int errcode, which is 0 until set.
 */
package com.pelnemex.tp.pkgcheck.json;

/**
 * 服务器应答的基类：errcode 为 0 表示成功，其余见 ErrorHandleUtil
 */
public class JsonBase {

	private int errcode;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
}
