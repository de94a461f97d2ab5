/*
 * Unchecked, message-only exception, a distinct type from SlotException so handlers can tell them
 * apart.
 */
package com.jalrimex.slot.common.exp;

public class SlotShowException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	public SlotShowException(String msg){
		super(msg);
	}

}
