/*
 * Exception whose message quotes a date string whose format is not supported.
 */
package com.lorvidex.common.exception;

public class WrongDateFormatException extends Exception {

	private static final long serialVersionUID = 5306263715129184802L;

	public WrongDateFormatException(String date) {
		super(date + " has an unsupported format.");
	}
}
