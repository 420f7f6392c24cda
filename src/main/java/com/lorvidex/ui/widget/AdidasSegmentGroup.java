package com.lorvidex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of segment buttons of which one at most is checked.
 */
public class AdidasSegmentGroup extends RadioGroup {

	public AdidasSegmentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The id of the checked button, or -1 when none is checked.
	 */
	public int getCheckedAdidasSegmentButtonId() {
		return getCheckedRadioButtonId();
	}
}
