/*
 * EditText that validates itself through a ValidateLogic and reflects the outcome with a right
 * compound drawable and an optional shared error label. Validation runs on demand through
 * validate, on focus loss when enabled, and after state restore. SILENT checks change nothing
 * visible. Every icon painter resets the right padding from the value captured at construction, so
 * repeated painting never accumulates extra padding.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.lorvidex.ui.R;
import com.lorvidex.ui.util.PixelUtil;
import com.lorvidex.ui.validator.Validable;
import com.lorvidex.ui.validator.ValidateLogic;
import com.lorvidex.ui.validator.ValidateLogic.SOURCE;
import com.lorvidex.ui.validator.ValidatorInteface;

public class AdidasEditText extends EditText implements Validable {

	/** The error label. */
	private AdidasTextView mErrorLabel;

	/**
	 * Per instance; each constructor stores its own right padding, which the icon painters
	 * restore.
	 */
	private int mPaddingRight;
	/**
	 * When true, a failed SUBMIT check moves focus to this field.
	 */
	private boolean mRequestFocusOnValidationError = true;
	/**
	 * whether the edittext shows ONLY the validator error icon (as opposed to right icon when validated succesfully)
	 */
	private boolean mShowOnlyValidatorErrorIcon = false;
	/** Error icon. */
	private int mErrorIconResId = R.drawable.ic_validate_wrong_naked;
	
	/** Right icon. */
	private int mRightIconResId = R.drawable.ic_validate_right_naked;
	/** Default icon. */
	private int mDefaultIconResId = 0;

	/**
	 * The "onFocusChange" listener for the validation.
	 */
	OnFocusChangeListener onFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus triggers a check. Because the source is FOCUS_CHANGE, the label
			// text is not set here, although paintRightIcon still hides the label on success.
			if (!hasFocus) {
				// Losing focus
				boolean validation = mValidateLogic.validate(SOURCE.FOCUS_CHANGE);
				if (validation) {
					paintRightIcon();
				} else {
					paintErrorIcon();
				}
			}
		}
	};

	private ValidateLogic mValidateLogic;

	public AdidasEditText(Context context) {
		super(context);
		if (!isInEditMode())
			mValidateLogic = new ValidateLogic(this, context);
		// Captured after super so that padding from the layout becomes the baseline every painter
		// restores.
		mPaddingRight = this.getPaddingRight();
	}

	public AdidasEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			FontWidgetCommonLogic.setFont(context, attrs, this);
			mValidateLogic = new ValidateLogic(this, context);
		}
		mPaddingRight = this.getPaddingRight();
	}

	public AdidasEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			FontWidgetCommonLogic.setFont(context, attrs, this);
			mValidateLogic = new ValidateLogic(this, context);
		}
		mPaddingRight = this.getPaddingRight();
	}

	/**
	 * The label is kept here too, because paintRightIcon hides it directly.
	 */
	@Override
	public boolean setErrorLabel(AdidasTextView label) {
		mErrorLabel = label;
		mValidateLogic.setErrorLabel(label);
		return true;
	}

	/**
	 * A non-null error shows its text and the error icon. Null restores the right icon and hides
	 * the label instead of clearing the icon.
	 */
	@Override
	public void setError(CharSequence error) {
		if (error != null) {
			mValidateLogic.showLabel(error.toString());
			mValidateLogic.putErrorIcon();
		} else {
			mValidateLogic.clearErrorIconAndHideLabel();
		}
	}

	@Override
	public boolean addValidator(ValidatorInteface validator) {
		mValidateLogic.addValidator(validator);
		return true;
	}

	@Override
	public boolean validate(SOURCE src) {
		boolean b = mValidateLogic.validate(src);
		if (src == SOURCE.SILENT)
			return b;
		if (b) {
			paintRightIcon();
		} else {
			// The focusable flags are reset before requestFocus so the field can take focus from
			// touch mode.
			if (mRequestFocusOnValidationError && src == SOURCE.SUBMIT) {
				this.setFocusable(false);
				this.setFocusableInTouchMode(true);
				this.requestFocus();
			}
			paintErrorIcon();
		}
		return b;
	}

	/**
	 * Sets the validate logic.
	 * 
	 * @param validator
	 *            the validator
	 * @return true, if successful
	 */
	public boolean setValidateLogic(ValidateLogic validator) {
		mValidateLogic = validator;
		return true;
	}

	@Override
	public int getType() {
		return getInputType();
	}

	/**
	 * With the default resource of 0, no right drawable is shown.
	 */
	@Override
	public void clearErrorIcon() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, mDefaultIconResId, 0);
		setPadding(this.getPaddingLeft(), this.getPaddingTop(), mPaddingRight, this.getPaddingBottom());
	}
	
	@Override
	public void paintRightIcon() {
		if ( mErrorLabel != null)
			mErrorLabel.gone();
		// When only error icons are wanted, success falls back to the default icon.
		if (!mShowOnlyValidatorErrorIcon){
			setCompoundDrawablesWithIntrinsicBounds(0, 0, mRightIconResId, 0);
			setPadding(this.getPaddingLeft(), this.getPaddingTop(), mPaddingRight, this.getPaddingBottom());	
		}
		else
			clearErrorIcon();
	}

	@Override
	public void paintErrorIcon() {
		
		setCompoundDrawablesWithIntrinsicBounds(0, 0, mErrorIconResId, 0);
		// The extra padding is PixelUtil.fromPixelToDip(context, 5) added to the stored padding,
		// not to the current one.
		setPadding(this.getPaddingLeft(), this.getPaddingTop(),
				mPaddingRight + PixelUtil.fromPixelToDip(this.getContext(), 5), this.getPaddingBottom());
	}

	/**
	 * The icon setters only store the resource, and it appears at the next paint.
	 */
	public void setErrorIcon(int newErrorIconResId) {
		mErrorIconResId = newErrorIconResId;
	}

	public void setRightIcon(int newRightIconResId) {
		mRightIconResId = newRightIconResId;
	}

	public void setDefaultIcon(int newDefaultIconResId) {
		mDefaultIconResId = newDefaultIconResId;
	}

	/**
	 * This will set the focus change listener if the param "validateOnFocus" is
	 * true.
	 * 
	 * @param validateOnFocus
	 *            the new validate on focus change
	 */
	public void setValidateOnFocusChange(boolean validateOnFocus) {
		if (validateOnFocus) {
			setOnFocusChangeListener(onFocusListener);
		} else {
			setOnFocusChangeListener(null);
		}
	}

	public void setRequestFocusOnValidationError(boolean requestFocus) {
		mRequestFocusOnValidationError = requestFocus;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		// Restored text that is not blank is revalidated as FOCUS_CHANGE so the icon matches it.
		// Blank text gets the default icon.
		if (!TextUtils.isEmpty(this.getText().toString().trim())) {
			this.validate(SOURCE.FOCUS_CHANGE);
		} else {
			this.clearErrorIcon();
		}
	}

	public void setShowOnlyValidatorErrorIcon(boolean onlyErrorIcon) {
		mShowOnlyValidatorErrorIcon = onlyErrorIcon;
	}

	
}
