package com.lorvidex.ui.validator;

import android.view.View;
import android.widget.CheckBox;

/**
 * Passes unless the referenced container is visible with its check box unticked, whatever view is
 * validated.
 */
public class CheckBoxMandatoryIfVisibleReference implements ValidatorInteface {

	private String mErrorMessage;
	private CheckBox mCheckBox;
	private View mContainer;

	public CheckBoxMandatoryIfVisibleReference(String errorMessage, CheckBox checkBox, View container) {
		mErrorMessage = errorMessage;
		mCheckBox = checkBox;
		mContainer = container;
	}

	@Override
	public boolean validate(Object value) {
		return mContainer.getVisibility() != View.VISIBLE || mCheckBox.isChecked();
	}

	@Override
	public String getErrorMessage() {
		return mErrorMessage;
	}
}
