/*
 * Check box whose validation runs through ValidateLogic. Font and ValidateLogic are set up only
 * outside the layout editor, so the Validable methods need a running app. A check with any source
 * but SILENT repaints the icon: a failure draws the error icon, a pass clears it and hides the
 * error label.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.lorvidex.ui.R;
import com.lorvidex.ui.validator.Validable;
import com.lorvidex.ui.validator.ValidateLogic;
import com.lorvidex.ui.validator.ValidateLogic.SOURCE;
import com.lorvidex.ui.validator.ValidatorInteface;

/**
 * CheckBox in the custom font, checked by validators like {@link AdidasEditText}: a failed check
 * shows the error icon, and on submit the error label.
 */
public class AdidasCheckBox extends CheckBox implements Validable {

	private AdidasTextView mErrorLabel;
	private ValidateLogic mValidateLogic;

	public AdidasCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			FontWidgetCommonLogic.setFont(context, attrs, this);
			mValidateLogic = new ValidateLogic(this, context);
		}
	}

	@Override
	public boolean setErrorLabel(AdidasTextView label) {
		mErrorLabel = label;
		// Kept here as well, so paintRightIcon can hide the label.
		mValidateLogic.setErrorLabel(label);
		return true;
	}

	@Override
	public boolean addValidator(ValidatorInteface validator) {
		return mValidateLogic.addValidator(validator);
	}

	@Override
	public boolean validate(SOURCE src) {
		// SILENT runs the rules without touching the icon.
		boolean valid = mValidateLogic.validate(src);
		if (src != SOURCE.SILENT) {
			if (valid) {
				paintRightIcon();
			} else {
				paintErrorIcon();
			}
		}
		return valid;
	}

	@Override
	public int getType() {
		// Reports the widget's own input type, which the Validable contract uses to pick a format
		// validator.
		return getInputType();
	}

	@Override
	public void clearErrorIcon() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	@Override
	public void paintRightIcon() {
		// Unlike the date picker, a pass draws no tick: it hides the error label and clears the
		// icon.
		if (mErrorLabel != null)
			mErrorLabel.gone();
		clearErrorIcon();
	}

	@Override
	public void paintErrorIcon() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_validate_wrong_naked, 0);
	}
}
