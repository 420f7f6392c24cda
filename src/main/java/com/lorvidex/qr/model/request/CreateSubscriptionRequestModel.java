/*
 * Adds a consent version, validation and consent serialization to the subscription request. Both
 * check methods throw on the first rule that fails. checkFormat also overwrites the stored date of
 * birth with the string Util.getValidDate returns. asJson builds on the parent's JSON and adds the
 * consents list nested under a wrapper object.
 */
package com.lorvidex.qr.model.request;

import com.lorvidex.common.exception.MandatoryFieldException;
import com.lorvidex.common.exception.WrongDateFormatException;
import com.lorvidex.common.exception.WrongEmailFormatException;
import com.lorvidex.common.model.ConsentModel;
import com.lorvidex.common.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSubscriptionRequestModel extends SubscriptionRequestModel {

	public enum Gender {
		MALE, FEMALE, NONE
	}

	public static final String CONSENT_VERSION = "consentVersion";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	public String getConsentVersion() {
		return mAttributes.get(CONSENT_VERSION);
	}

	public void setConsentVersion(String theConsentVersion) {
		mAttributes.put(CONSENT_VERSION, theConsentVersion);
	}

	public void checkMandatoryFields() throws MandatoryFieldException {
		if (getEmail() == null || getEmail().trim().equals("")) {
			throw new MandatoryFieldException("Email");
		}
		if (getCountryOfSite() == null || getCountryOfSite().trim().equals("")) {
			throw new MandatoryFieldException("Country of Site");
		}
		// A date of birth and the min-age confirmation are alternatives: a null date passes only
		// when the confirmation flag is stored as "Y". A non-null date, even an empty one, skips
		// this check here and is left to checkFormat.
		if ((getDateOfBirth() == null && !isMinAgeConfirmation())) {
			throw new MandatoryFieldException("Min Age Confirmation");
		}
	}

	public void checkFormat() throws WrongEmailFormatException, WrongDateFormatException {
		if (!Util.isEmailValid(getEmail())) {
			throw new WrongEmailFormatException(getEmail());
		}
		if (getDateOfBirth() != null) {
			String date = Util.getValidDate(DATE_FORMAT,getDateOfBirth());
			// An empty result from Util.getValidDate for the yyyy-MM-dd pattern is treated as a
			// rejected date. Any other result replaces the raw input in the attribute map.
			if (date.equals("")) {
				throw new WrongDateFormatException(getDateOfBirth());
			}else {
				mAttributes.put(DATE_OF_BIRTH, date);
			}
		}
	}

	@Override
	public JSONObject asJson() throws JSONException {
		JSONObject jsonObject = super.asJson();
		// A null or empty consents list writes no consents key at all. Otherwise the output shape
		// is consents → {consent: [each ConsentModel.asJson()]}.
		if (consents != null && consents.size() > 0) {
			JSONArray consentsArray = new JSONArray();
			for (ConsentModel consent : consents) {
				JSONObject object = consent.asJson();
				consentsArray.put(object);
			}
			JSONObject consentObject = new JSONObject();
			consentObject.put(CONSENT, consentsArray);
			jsonObject.put(CONSENTS, consentObject);
		}
		return jsonObject;
	}
}
