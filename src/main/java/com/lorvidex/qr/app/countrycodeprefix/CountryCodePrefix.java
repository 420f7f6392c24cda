package com.lorvidex.qr.app.countrycodeprefix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone prefix: the ISD code (without "+"), the country's ISO alpha-2 code as short name, and
 * the country name. Equal when the short names are equal.
 */
public class CountryCodePrefix implements Parcelable {

	private final String code;
	private final String shortName;
	private final String name;

	public CountryCodePrefix(String code, String shortName, String name) {
		this.code = code;
		this.shortName = shortName;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getShortName() {
		return shortName;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CountryCodePrefix && String.valueOf(shortName).equals(((CountryCodePrefix) o).shortName);
	}

	@Override
	public int hashCode() {
		return String.valueOf(shortName).hashCode();
	}

	/**
	 * The spinner text, e.g. "DE +49".
	 */
	@Override
	public String toString() {
		return shortName + " +" + code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(code);
		out.writeString(shortName);
		out.writeString(name);
	}

	public static final Parcelable.Creator<CountryCodePrefix> CREATOR = new Parcelable.Creator<CountryCodePrefix>() {

		@Override
		public CountryCodePrefix createFromParcel(Parcel in) {
			return new CountryCodePrefix(in.readString(), in.readString(), in.readString());
		}

		@Override
		public CountryCodePrefix[] newArray(int size) {
			return new CountryCodePrefix[size];
		}
	};
}
