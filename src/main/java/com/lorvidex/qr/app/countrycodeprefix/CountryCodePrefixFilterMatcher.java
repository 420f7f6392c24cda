/*
 * Decides whether a country prefix entry matches typed filter text: by a case-insensitive name
 * substring or by a code prefix.
 */
package com.lorvidex.qr.app.countrycodeprefix;

import com.lorvidex.ui.util.FilterMatcher;

import java.util.Locale;

public class CountryCodePrefixFilterMatcher implements FilterMatcher<CountryCodePrefix> {

	@Override
	public boolean matches(final String filter, final CountryCodePrefix itemData) {

		// A lone + matches every entry; e.g. "+44" matches code "44" through the last clause, and
		// "ger" matches "Germany".
		return filter.equals("+") ||
				itemData.getName()
				.toLowerCase(Locale.US)
				.indexOf(filter.toLowerCase(Locale.US)) != -1 ||
				itemData.getCode().startsWith(filter)||
				(filter.length() > 1 && filter.charAt(0) == '+' && Character.isDigit(filter.charAt(1)) && itemData.getCode().startsWith(filter.substring(1)));
	}
}
