/*
 * Maps an input type to a format rule; only text email addresses have one, and every other type
 * throws InvalidFormatException.
 */
package com.lorvidex.ui.validator;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import com.lorvidex.common.util.Util;
import com.lorvidex.ui.R;
import com.lorvidex.ui.exceptions.InvalidFormatException;

/**
 * Gives the format validator for an input type.
 */
public class Validator {

	private Context mContext;

	public Validator(Context context) {
		mContext = context;
	}

	public ValidatorInteface getFormatForInputType(int inputType) throws InvalidFormatException {
		// Masking keeps class and variation and drops flags, so TYPE_CLASS_TEXT |
		// TYPE_TEXT_VARIATION_EMAIL_ADDRESS plus TYPE_TEXT_FLAG_NO_SUGGESTIONS still matches.
		int classAndVariation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
		if (classAndVariation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
			// The message is read once, when the rule is made, not at each check.
			final String message = mContext.getString(R.string.email_not_valid);
			return new ValidatorInteface() {

				@Override
				public boolean validate(Object value) {
					return Util.isEmailValid(((TextView) value).getText().toString());
				}

				@Override
				public String getErrorMessage() {
					return message;
				}
			};
		}
		throw new InvalidFormatException(inputType);
	}
}
