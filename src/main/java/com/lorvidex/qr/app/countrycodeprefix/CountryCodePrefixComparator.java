package com.lorvidex.qr.app.countrycodeprefix;

import java.util.Comparator;

/**
 * {@link Comparator} for {@link CountryCodePrefix} objects based on their short name.
 */
public class CountryCodePrefixComparator implements Comparator<CountryCodePrefix> {

	@Override
	public int compare(final CountryCodePrefix lhs, final CountryCodePrefix rhs) {

		// Case-sensitive ordering by short name. A null short name on either side throws
		// NullPointerException.
		return lhs.getShortName().compareTo(rhs.getShortName());
	}
}
