/*
 * Unchecked exception that carries only a message string and no cause.
 */
package com.pelnemex.tp.pkgcheck.exp;

/**
 * TP 异常类
 *
 */
public class TpException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public TpException(String msg) {  
	        super(msg);    
	}  
	
}
