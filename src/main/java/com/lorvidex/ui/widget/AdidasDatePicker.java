/*
 * Text field holding a date: a tap opens a DatePickerDialog at the chosen date or today, and
 * onDateSet stores the pick in mDate, writes its text and tells the optional listener. mDate
 * survives state saving as milliseconds in a Bundle beside the TextView's own state, which
 * restores the text. Validation goes through ValidateLogic, and each check not made SILENT paints
 * a tick or an error icon.
 */
package com.lorvidex.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.lorvidex.ui.R;
import com.lorvidex.ui.util.DateUtil;
import com.lorvidex.ui.validator.Validable;
import com.lorvidex.ui.validator.ValidateLogic;
import com.lorvidex.ui.validator.ValidateLogic.SOURCE;
import com.lorvidex.ui.validator.ValidatorInteface;

import java.util.Calendar;

/**
 * Date field: a tap opens a date picker, and the chosen date shows in the device's date order
 * (DateUtil.getDateAsString). Checked by validators like {@link AdidasEditText}.
 */
public class AdidasDatePicker extends AdidasTextView implements Validable, DatePickerDialog.OnDateSetListener {

	private AdidasTextView mErrorLabel;
	private ValidateLogic mValidateLogic;
	private DatePicker.OnDateChangedListener mOnDateChangedListener;
	private Calendar mDate;

	public AdidasDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.adidas_spinner);
		// The shown date is the field's value, so it is kept in the saved state.
		setFreezesText(true);
		if (!isInEditMode()) {
			mValidateLogic = new ValidateLogic(this, context);
		}
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before any pick, the dialog opens at today.
				Calendar date = mDate != null ? mDate : Calendar.getInstance();
				// Calendar months run 0 to 11, as DatePickerDialog expects, so they pass through
				// unchanged.
				new DatePickerDialog(getContext(), AdidasDatePicker.this, date.get(Calendar.YEAR),
						date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// A fresh Calendar keeps the current time of day; only year, month and day are replaced,
		// with month 0 meaning January.
		mDate = Calendar.getInstance();
		mDate.set(year, monthOfYear, dayOfMonth);
		setText(DateUtil.getDateAsString(year, monthOfYear, dayOfMonth, getContext()));
		if (mOnDateChangedListener != null) {
			// The listener gets the dialog's DatePicker and the same 0-based month.
			mOnDateChangedListener.onDateChanged(view, year, monthOfYear, dayOfMonth);
		}
	}

	public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
		mOnDateChangedListener = listener;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		// The parent's state is nested under "superState" so restore can unwrap it; "date" is left
		// out when no date was picked.
		state.putParcelable("superState", super.onSaveInstanceState());
		if (mDate != null) {
			state.putLong("date", mDate.getTimeInMillis());
		}
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// A missing "date" key leaves mDate as it is.
			if (bundle.containsKey("date")) {
				mDate = Calendar.getInstance();
				mDate.setTimeInMillis(bundle.getLong("date"));
			}
			super.onRestoreInstanceState(bundle.getParcelable("superState"));
		} else {
			// Any state that is not a Bundle goes straight to the parent.
			super.onRestoreInstanceState(state);
		}
	}

	public boolean isNullDate() {
		// Judged by the shown text, not by mDate, so restored text without a saved date still
		// counts as set.
		return TextUtils.isEmpty(getText());
	}

	public String getDateAsText() {
		return getText().toString();
	}

	@Override
	public boolean setErrorLabel(AdidasTextView label) {
		mErrorLabel = label;
		mValidateLogic.setErrorLabel(label);
		return true;
	}

	@Override
	public boolean addValidator(ValidatorInteface validator) {
		return mValidateLogic.addValidator(validator);
	}

	@Override
	public boolean validate(SOURCE src) {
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
		// A fixed datetime type, whatever the TextView's input type;
		// Validator.getFormatForInputType has no rule for it and throws InvalidFormatException.
		return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
	}

	@Override
	public void clearErrorIcon() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	@Override
	public void paintRightIcon() {
		if (mErrorLabel != null)
			mErrorLabel.gone();
		// A pass shows the tick icon and hides the error label.
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_validate_right_naked, 0);
	}

	@Override
	public void paintErrorIcon() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_validate_wrong_naked, 0);
	}
}
