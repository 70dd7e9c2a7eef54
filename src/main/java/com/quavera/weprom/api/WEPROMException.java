/*
 * Defines the single checked exception that the API's save, update, delete, invite, message and
 * role-granting calls declare they can throw.
 */
package com.quavera.weprom.api;

/**
 * Exception to be used by the WEPROM api.
 */
public class WEPROMException extends Exception {
	
	/**
	 * Exception constructor
	 * @param s exception description
	 */
	public WEPROMException(String s) {
		super(s);
	}

	/**
	 * Exception constructor with error description and cause 
	 * @param msg exception description
	 * @param cause exception cause
	 */
	public WEPROMException(String msg, Throwable cause){
		// Keeps the underlying exception as the cause, so getCause and stack traces still show the
		// original failure.
		super(msg, cause);
	}
}
