/*
 * Holds subscription fields as strings in the inherited mAttributes map, each under one of the key
 * constants below. The consents list is kept outside that map. Setters encode typed values into
 * short strings and getters decode them: gender as its first letter, min-age confirmation as "Y"
 * or an absent key, and email format as the enum name.
 */
package com.lorvidex.qr.model.request;

import android.annotation.SuppressLint;

import com.lorvidex.common.model.ConsentModel;
import com.lorvidex.common.model.Model;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class SubscriptionRequestModel extends Model {

	public enum EmailFormat {
		HTML, TEXT, NONE
	}

	protected static final String EMAIL = "email";
	protected static final String GENDER = "gender";
	protected static final String MOBILE_NUMBER = "mobileNumber";
	protected static final String DATE_OF_BIRTH = "dateOfBirth";
	protected static final String MIN_AGE_CONFIRMATION = "minAgeConfirmation";
	protected static final String COUNTRY_OF_SITE = "countryOfSite";
	protected static final String EMAIL_FORMAT = "emailFormat";
	protected static final String CONSENTS = "consents";
	protected static final String CONSENT = "consent";
	protected static final String SOURCE = "source";
	protected static final String NEWSLETTER_TYPE_ID = "newsletterTypeId";

	/**
	 * Public and nullable, and not stored in mAttributes, so CreateSubscriptionRequestModel.asJson
	 * has to serialize it separately.
	 */
	public ArrayList<ConsentModel> consents;

	public String getEmail() {
		return mAttributes.get(EMAIL);
	}

	public void setGender(CreateSubscriptionRequestModel.Gender theGender) {
		// Stores only the initial letter: MALE becomes "M", FEMALE becomes "F" and NONE becomes
		// "N". A null gender throws NullPointerException.
		mAttributes.put(GENDER, theGender.name().substring(0, 1));
	}

	public CreateSubscriptionRequestModel.Gender getGender() {
		// Only "M" and "F" are matched explicitly; an absent key, "N" or any other value decodes
		// to NONE, so NONE still round-trips.
		if (mAttributes.get(GENDER) == null) {
			return CreateSubscriptionRequestModel.Gender.NONE;
		} else {
			if ((mAttributes.get(GENDER).equals("M"))) {
				return CreateSubscriptionRequestModel.Gender.MALE;
			} else {
				return mAttributes.get(GENDER).equals("F") ? CreateSubscriptionRequestModel.Gender.FEMALE : CreateSubscriptionRequestModel.Gender.NONE;
			}
		}
	}

	public void setEmail(String theEmail) {
		mAttributes.put(EMAIL, theEmail);
	}

	public String getMobileNumber() {
		return mAttributes.get(MOBILE_NUMBER);
	}

	public void setMobileNumber(String theMobileNumber) {
		mAttributes.put(MOBILE_NUMBER, theMobileNumber);
	}

	public String getDateOfBirth() {
		return mAttributes.get(DATE_OF_BIRTH);
	}

	public void setDateOfBirth(String theDateOfBirth) {
		mAttributes.put(DATE_OF_BIRTH, theDateOfBirth);
	}

	public boolean isMinAgeConfirmation() {
		return mAttributes.get(MIN_AGE_CONFIRMATION) != null && mAttributes.containsKey(MIN_AGE_CONFIRMATION) && mAttributes.get(MIN_AGE_CONFIRMATION).equals("Y");
	}

	public void setMinAgeConfirmation(boolean theIsMinAgeConfirmation) {
		// False removes the key instead of storing another value, so this setter leaves the key
		// either absent or "Y". checkMandatoryFields relies on this flag when no date of birth is
		// set.
		if (theIsMinAgeConfirmation) {
			mAttributes.put(MIN_AGE_CONFIRMATION, "Y");
		} else {
			mAttributes.remove(MIN_AGE_CONFIRMATION);
		}
	}

	public String getCountryOfSite() {
		return mAttributes.get(COUNTRY_OF_SITE);
	}

	public void setCountryOfSite(String theCountryOfSite) {
		mAttributes.put(COUNTRY_OF_SITE, theCountryOfSite);
	}

	public ArrayList<ConsentModel> getConsents() {
		return consents;
	}

	public void setConsents(ArrayList<ConsentModel> newConsents) {
		consents = newConsents;
	}

	public EmailFormat getEmailFormat() {
		// Matching ignores case by lower-casing both sides, so "html" and "HTML" both give HTML,
		// and any other stored text gives NONE. It requires a stored value: if setEmailFormat was
		// never called, toLowerCase throws NullPointerException.
		return mAttributes.get(EMAIL_FORMAT).toLowerCase(Locale.getDefault()).equals(EmailFormat.HTML.name().toLowerCase(Locale.getDefault())) ? EmailFormat.HTML : mAttributes.get(EMAIL_FORMAT).toLowerCase(Locale.getDefault()).equals(EmailFormat.TEXT.name().toLowerCase(Locale.getDefault())) ? EmailFormat.TEXT : EmailFormat.NONE;
	}

	public void setEmailFormat(EmailFormat theEmailFormat) {
		// The enum does not override toString, so this stores "HTML", "TEXT" or "NONE", which
		// getEmailFormat decodes back.
		mAttributes.put(EMAIL_FORMAT, theEmailFormat.toString());
	}

	public String getSource() {
		return mAttributes.get(SOURCE);
	}

	public void setSource(String theSource) {
		mAttributes.put(SOURCE, theSource);
	}

	public String getNewsletterTypeId() {
		return mAttributes.get(NEWSLETTER_TYPE_ID);
	}

	public void setNewsletterTypeId(String theNewsletterTypeId) {
		mAttributes.put(NEWSLETTER_TYPE_ID, theNewsletterTypeId);
	}
}
