package com.lorvidex.ui.validator;

/**
 * One rule a {@link Validable} view must meet; value is the view itself.
 */
public interface ValidatorInteface {

	boolean validate(Object value);

	String getErrorMessage();
}
