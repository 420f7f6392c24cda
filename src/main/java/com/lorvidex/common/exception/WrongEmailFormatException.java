/*
 * Exception whose message quotes an email address whose format is rejected.
 */
package com.lorvidex.common.exception;

public class WrongEmailFormatException extends Exception {

	private static final long serialVersionUID = -6369953310280612579L;

	public WrongEmailFormatException(String email) {
		super(email + " is bad formatted.");
	}
}
