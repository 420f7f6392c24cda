/*
 * Makes the country master-data model Parcelable by writing and reading its mAttributes map of
 * string pairs. writeToParcel writes an entry count, then for each entry a presence flag and an
 * optional string for the key, followed by the same pair for the value. The private Parcel
 * constructor, reached through CREATOR, reads that same layout back into a cleared map. from
 * copies selected fields of a plain model into a new parcelable instance through its setters.
 */
package com.lorvidex.qr.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvidex.common.model.MasterDataCountryModel;

import java.util.Map;

public class ParcelableMasterDataCountryModel extends MasterDataCountryModel
		implements Parcelable {

	public ParcelableMasterDataCountryModel() {
	}

	private ParcelableMasterDataCountryModel(Parcel in) {
		int attributeCount = in.readInt();
		mAttributes.clear();
		for (int i = 0; i < attributeCount; i++) {
			String key = null;
			String value = null;
			// Reads must follow writeToParcel exactly: a flag and then a string for the key, then
			// a flag and then a string for the value. For a map holding "a" mapped to null, the
			// parcel holds 1, 1, "a", 0, and this loop rebuilds one entry with a null value.
			if (in.readInt() != 0) { // Writing 1 means there is a value
				key = in.readString();
			}
			if (in.readInt() != 0) { // Writing 1 means there is a value
				value = in.readString();
			}
			mAttributes.put(key, value);
		}
	}

	/**
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// A null map is written as a count of 0, so reading it back gives an empty map rather than
		// null.
		if (mAttributes == null || mAttributes.isEmpty()) {
			out.writeInt(0);

		} else {
			out.writeInt(mAttributes.size());
			for (Map.Entry<String, String> entry : mAttributes.entrySet()) {
				if (entry.getKey() == null) {
					out.writeInt(0); // Writing 0 means there is no value
				} else {
					out.writeInt(1); // Writing 1 means there is a value
					out.writeString(entry.getKey()); // Write the value
				}
				if (entry.getValue() == null) {
					out.writeInt(0); // Writing 0 means there is no value
				} else {
					out.writeInt(1); // Writing 1 means there is a value
					out.writeString(entry.getValue()); // Write the value
				}
			}
		}
	}

	public static final Parcelable.Creator<ParcelableMasterDataCountryModel> CREATOR = new Parcelable.Creator<ParcelableMasterDataCountryModel>() {
		@Override
		public ParcelableMasterDataCountryModel createFromParcel(Parcel in) {
			return new ParcelableMasterDataCountryModel(in);
		}

		@Override
		public ParcelableMasterDataCountryModel[] newArray(int size) {
			return new ParcelableMasterDataCountryModel[size];
		}
	};

	public final static ParcelableMasterDataCountryModel from(
			MasterDataCountryModel model) {
		final ParcelableMasterDataCountryModel parcelableModel = new ParcelableMasterDataCountryModel();

		parcelableModel.setIsdCode(model.getIsdCode());
		parcelableModel.setIsoa2code(model.getIsoA2Code());
		parcelableModel.setShortName(model.getShortName());
		parcelableModel.setMinimumAge(model.getMinimumAge());
		parcelableModel.setZipCodeRequired(model.isZipCodeRequired());
		parcelableModel.setParentalConsentAge(model.getParentalConsentAge());
		return parcelableModel;
	}
}
