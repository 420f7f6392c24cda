package com.lorvidex.ui.util;

public class StringMatcher {

	/**
	 * True when value starts with keyword, ignoring case.
	 */
	public static boolean match(String value, String keyword) {
		return value != null && keyword != null && value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
