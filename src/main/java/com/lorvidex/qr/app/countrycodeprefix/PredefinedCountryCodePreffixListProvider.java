/*
 * Picks a preset subset of country prefix entries out of a full list, in the order of the
 * predefined names given directly or as a string array resource.
 */
package com.lorvidex.qr.app.countrycodeprefix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PredefinedCountryCodePreffixListProvider {

	private Context context;

	private String[] predefinedCountries;

	public PredefinedCountryCodePreffixListProvider(final Context context, final String[] predefinedCoutries) {
		this.context = context;
		this.predefinedCountries = predefinedCoutries;
	}

	public PredefinedCountryCodePreffixListProvider(final Context context, final int predefinedArrayId) {

		this(context, context.getResources().getStringArray(predefinedArrayId));
	}

	public ArrayList<CountryCodePrefix> getPredefinedList(List<CountryCodePrefix> fullList) {
		final ArrayList<CountryCodePrefix> result = new ArrayList<CountryCodePrefix>();

		if (predefinedCountries != null) {
			for (final String country : predefinedCountries) {
				// A probe entry with only the second constructor argument set; indexOf finds a
				// full-list entry only if CountryCodePrefix.equals treats this probe as equal to
				// it.
				final CountryCodePrefix countryCodePrefix = new CountryCodePrefix("", country, "");
				final int index = fullList.indexOf(countryCodePrefix);

				// Names with no match are skipped; a null predefined array yields an empty list.
				if (index != -1) {
					result.add(fullList.get(index));
				}
			}
		}

		return result;

	}
}
