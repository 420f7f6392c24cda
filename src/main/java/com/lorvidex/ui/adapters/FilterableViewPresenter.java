package com.lorvidex.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the rows of a {@link FilterableAdapter}; the adapter hands it the current filter.
 */
public abstract class FilterableViewPresenter<T> {

	private String mFilter;

	public void setFilter(String filter) {
		mFilter = filter;
	}

	public String getFilter() {
		return mFilter;
	}

	public abstract View createView(ViewGroup parent, T itemData);

	public abstract void bindData(View view, T itemData);

	public abstract void markSelected(View view, T itemData);

	public abstract void markNotSelected(View view, T itemData);
}
