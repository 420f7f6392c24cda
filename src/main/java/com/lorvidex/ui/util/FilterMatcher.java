package com.lorvidex.ui.util;

/**
 * Decides whether an item is kept by a filter text.
 */
public interface FilterMatcher<T> {
	boolean matches(String filter, T item);
}
