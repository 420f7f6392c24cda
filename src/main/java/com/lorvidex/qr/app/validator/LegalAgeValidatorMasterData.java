package com.lorvidex.qr.app.validator;

import android.widget.TextView;

import com.lorvidex.common.model.MasterDataCountryModel;
import com.lorvidex.qr.util.ParentalConsentLogic;
import com.lorvidex.ui.validator.ValidatorInteface;
import com.lorvidex.ui.widget.AdidasDatePicker;

/**
 * Passes only when the entered date is older than the legal age of the country in mMasterData.
 */
public class LegalAgeValidatorMasterData implements ValidatorInteface {
	private ParentalConsentLogic mParentalConsentLogic;
	private String mErrorMessage;
	private MasterDataCountryModel mMasterData;

	/**
	 * @param dateFormat
	 *            - The format of the date to validate
	 * @param errorMessage
	 *            - The message shown when validation fails
	 */
	public LegalAgeValidatorMasterData(final String dateFormat,
			final String errorMessage) {
		super();
		mErrorMessage = errorMessage;
		// dateFormat is how ParentalConsentLogic parses the entered date text.
		mParentalConsentLogic = new ParentalConsentLogic(dateFormat);
	}

	/**
	 * Until this is called with a non-null model, every validation fails.
	 */
	public void refreshMasterDataObject(MasterDataCountryModel masterData) {
		mMasterData = masterData;
	}

	/**
	 * Validates that the entered date is older than the legal age of the
	 * current country master data
	 * 
	 * 
	 * @throws IllegalArgumentException
	 *             If Object is of a different type than
	 *             {@link AdidasDatePicker}, or {@link TextView}
	 */
	@Override
	public boolean validate(final Object value) {
		if (value instanceof AdidasDatePicker) {
			final AdidasDatePicker datePicker = (AdidasDatePicker) value;
			final String date = datePicker.getDateAsText();
			return checkDate(date);
		} else if (value instanceof TextView) {
			final TextView textView = (TextView) value;
			final String date = textView.getText().toString();
			return checkDate(date);
		} else {
			throw new IllegalArgumentException(
					"Cannot validate object of this type [value = " + value
							+ "]");
		}
	}

	private boolean checkDate(final String value) {
		// A null or blank date, or no master data, gives false, so an unset country fails
		// validation instead of passing.
		return value != null && !value.trim().equals("") && mMasterData != null ? mParentalConsentLogic
				.isOldThanLegalAge(mMasterData, value) : false;
	}

	@Override
	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}
}
