/*
 * Passes a TextView whose text length is at least the stored minimum; any other value fails the
 * cast, and no error message text is supplied.
 */
package com.lorvidex.ui.validator;

import android.widget.TextView;

public class MinimumCharactersValidator implements ValidatorInteface {
	private int mMinChar;

	public MinimumCharactersValidator(int minChar) {
		this.mMinChar = minChar;
	}

	
	@Override
	public boolean validate(Object value) {
		TextView text = ((TextView)value);
		return (text.getText().length() >= mMinChar);
	}

	@Override
	public String getErrorMessage() {
		return "";
	}
}
