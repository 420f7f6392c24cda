/*
 * Fails an unticked check box with the message given at construction.
 */
package com.lorvidex.ui.validator;

import android.widget.CompoundButton;

/**
 * Passes when the check box is ticked.
 */
public class CheckMandatoryValidator implements ValidatorInteface {

	private String mErrorMessage;

	public CheckMandatoryValidator(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	@Override
	public boolean validate(Object value) {
		// The value must be a CompoundButton; anything else makes the cast throw
		// ClassCastException.
		return ((CompoundButton) value).isChecked();
	}

	@Override
	public String getErrorMessage() {
		return mErrorMessage;
	}
}
