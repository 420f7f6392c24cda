/*
 * Exception whose message names a required field that was not supplied, for example "email is
 * mandatory." when given "email".
 */
package com.lorvidex.common.exception;

public class MandatoryFieldException extends Exception {

	private static final long serialVersionUID = -3746765457418136668L;

	public MandatoryFieldException(String field) {
		super(field + " is mandatory.");
	}
}
