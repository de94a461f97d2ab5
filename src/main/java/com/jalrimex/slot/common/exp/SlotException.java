/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.jalrimex.slot.common.exp;

public class SlotException extends RuntimeException {

	
	private static final long serialVersionUID = 1L;
	
	public SlotException(String msg){
		super(msg);
	}

}
