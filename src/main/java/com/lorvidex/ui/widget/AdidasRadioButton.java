/*
 * Radio button that applies the custom font from its attributes, except in the layout editor,
 * where the font setup is skipped.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton in the custom font.
 */
public class AdidasRadioButton extends RadioButton {

	public AdidasRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			FontWidgetCommonLogic.setFont(context, attrs, this);
		}
	}
}
