package com.lorvidex.ui.widget;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;

/**
 * Progress bar shown with show() and hidden with hide(); a short wait shows nothing.
 */
public class AdidasProgressBar extends ContentLoadingProgressBar {

	public AdidasProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
