/*
 * Unchecked exception built exactly like TpException, carrying only a message string.
 */
package com.pelnemex.tp.pkgcheck.exp;

/**
 * TP 异常类
 *
 */
public class TpShowException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public TpShowException(String msg) {  
	        super(msg);    
	}  
	
}
