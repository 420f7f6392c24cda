package com.lorvidex.ui.exceptions;

/**
 * Thrown when no validation format exists for an input type.
 */
public class InvalidFormatException extends Exception {

	private static final long serialVersionUID = 5018760519426318730L;

	public InvalidFormatException(int inputType) {
		super("No validation format for input type " + inputType);
	}
}
