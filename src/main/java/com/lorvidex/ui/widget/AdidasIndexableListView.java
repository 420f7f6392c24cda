package com.lorvidex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lorvidex.ui.adapters.AdidasIndexableAdapter;

/**
 * ListView over an {@link AdidasIndexableAdapter}, with the A to Z fast scroller and section
 * headers.
 */
public class AdidasIndexableListView extends ListView {

	private int mFastScrollType = 0;

	public AdidasIndexableListView(Context context) {
		super(context);
	}

	public AdidasIndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Kept for the look of the fast scroller; the platform scroller draws every type alike.
	 */
	public void setFastScrollType(int type) {
		mFastScrollType = type;
	}

	/**
	 * Shows the section letter above the first row of each section. Call after setAdapter.
	 */
	public void setShowHeaders(boolean showHeaders) {
		if (getAdapter() instanceof AdidasIndexableAdapter) {
			((AdidasIndexableAdapter<?>) getAdapter()).setShowHeaders(showHeaders);
		}
	}
}
