/*
 * Holds an ordered list of validators for one Validable element, runs them, and drives the
 * element's icons and optional error label. The constructor seeds the list with a format validator
 * chosen from the element's input type, and addValidator appends more. validate stops at the first
 * failing validator and shows the label text only for SUBMIT checks.
 */
package com.lorvidex.ui.validator;

import android.content.Context;

import com.lorvidex.ui.exceptions.InvalidFormatException;
import com.lorvidex.ui.widget.AdidasTextView;

import java.util.ArrayList;

public class ValidateLogic {

	/** The validators. */
	private ArrayList<ValidatorInteface> validators;
	private AdidasTextView mErrorLabel;
	private Validable mElementToValidate;
	private Context mContext;
	public ValidateLogic(Validable elementToValidate, Context contex) {
		this.mElementToValidate = elementToValidate;
		this.mContext = contex;
		try {
			// If InvalidFormatException is thrown, only the stack trace is printed, so validators
			// stays null until addValidator runs, and validate passes meanwhile.
			addValidator(new Validator(mContext).getFormatForInputType(mElementToValidate.getType()));
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		}
	}
	
	public void putErrorIcon() {
		mElementToValidate.paintErrorIcon();
	}

	/**
	 * A null message hides the label. A blank message keeps the previous text but still makes the
	 * label visible, as with MinimumCharactersValidator's empty message.
	 */
	public void showLabel(String errorMessage) {
		if (mErrorLabel != null) {
			if (errorMessage != null) {
				if (!errorMessage.trim().equals("")) {
					mErrorLabel.setText(errorMessage);
				}					
				mErrorLabel.visible();
			} else {
				mErrorLabel.gone();
			}
		}
	}

	public void clearErrorIconAndHideLabel() {
		mElementToValidate.paintRightIcon();
		if (mErrorLabel != null) {
			mErrorLabel.gone();
		}
	}
	

	public boolean validate(SOURCE src) {
		if (validators != null) {
			for (ValidatorInteface validator : validators) {
				// The Validable itself is passed, so a validator that casts to TextView works with
				// AdidasEditText.
				if (!validator.validate(mElementToValidate)) {
					if (src == SOURCE.SUBMIT) {
						showLabel(validator.getErrorMessage());
					}
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Creates the list on first use and skips null or already present validators (by equals); the
	 * result is true in every case.
	 */
	public boolean addValidator(ValidatorInteface validator) {
		
		if (validators == null) {
			validators = new ArrayList<ValidatorInteface>();
		}		
		
		if (validator != null && !this.validators.contains(validator)) {
			this.validators.add(validator);
		}		
		return true;
	}

	public void setErrorLabel(AdidasTextView mErrorLabel) {
		this.mErrorLabel = mErrorLabel;
	}
	
	public ArrayList<ValidatorInteface> getValidators() {
		return validators;
	}
	
	public enum SOURCE {
		FOCUS_CHANGE,
		SUBMIT,
		SILENT
	}
}
