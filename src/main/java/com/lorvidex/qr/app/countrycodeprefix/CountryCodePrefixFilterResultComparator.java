/*
 * Orders filtered country entries so that those whose name starts with the filter, ignoring case,
 * come first, with ties broken by short name.
 */
package com.lorvidex.qr.app.countrycodeprefix;

import com.lorvidex.ui.util.FilterResultComparator;

import java.util.Locale;

public class CountryCodePrefixFilterResultComparator extends FilterResultComparator<CountryCodePrefix> {

	@Override
	protected int compareForFilter(final String filter, final CountryCodePrefix lhs, final CountryCodePrefix rhs) {
		final String loweredFilter = filter.toLowerCase(Locale.US);
		final String lowerLeftCountry = lhs.getName().toLowerCase(Locale.US);
		final String lowerRightCountry = rhs.getName().toLowerCase(Locale.US);
		int leftScore = 0;
		int rigthScore = 0;

		if (lowerLeftCountry.startsWith(loweredFilter)) {
			leftScore = -1;
		}
		if (lowerRightCountry.startsWith(loweredFilter)) {
			rigthScore = -1;
		}

		// E.g. with filter "ge", Germany scores -1 and Niger 0, so Germany sorts first; equal
		// scores fall back to short names.
		return (leftScore != rigthScore) ? leftScore < rigthScore ? -1 : 1 : lhs.getShortName().compareTo(rhs.getShortName());
	}

}
