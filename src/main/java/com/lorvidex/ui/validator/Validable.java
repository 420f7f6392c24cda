package com.lorvidex.ui.validator;

import com.lorvidex.ui.validator.ValidateLogic.SOURCE;
import com.lorvidex.ui.widget.AdidasTextView;

/**
 * A view checked by validators, showing the outcome as an icon and an error label.
 */
public interface Validable {

	boolean setErrorLabel(AdidasTextView label);

	boolean addValidator(ValidatorInteface validator);

	boolean validate(SOURCE src);

	/**
	 * The input type, which picks the format validator the view starts with.
	 */
	int getType();

	void clearErrorIcon();

	void paintRightIcon();

	void paintErrorIcon();
}
