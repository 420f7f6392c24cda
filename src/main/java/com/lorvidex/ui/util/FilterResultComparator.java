package com.lorvidex.ui.util;

import java.util.Comparator;

/**
 * Orders filter results; the filter text is set before each sort.
 */
public abstract class FilterResultComparator<T> implements Comparator<T> {

	private String mFilter;

	public void setFilter(String filter) {
		mFilter = filter;
	}

	@Override
	public int compare(T lhs, T rhs) {
		return compareForFilter(mFilter, lhs, rhs);
	}

	protected abstract int compareForFilter(String filter, T lhs, T rhs);
}
