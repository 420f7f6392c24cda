package com.lorvidex.qr.app;

import android.text.Editable;

import com.lorvidex.common.model.MasterDataCountryModel;
import com.lorvidex.qr.app.countrycodeprefix.CountryCodePrefix;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds the state of the quick registration form so that it can be restored later.
 */
public class QuickRegistrationSaver {

	/**
	 * Data model of 'Your Email' field's text.
	 */
	private Editable mEmail = null;

	/**
	 * Data model of 'Birthdate' field's text.
	 */
	private Calendar mDoB = null;

	/**
	 * Data model of 'Country' field's text.
	 */
	private int mCountry = -1;

	/**
	 * The list of collection of {@link CountryCodePrefix} to be available in Phone Spinner
	 */
	private ArrayList<CountryCodePrefix> mListOfPrefix;

	/**
	 * The Position of the selected country code
	 */
	private int mPrefix = -1;

	/**
	 * Data model of 'Phone' field's text.
	 */
	private Editable mPhone = null;

	/**
	 * Data model of 'Protection' checkbox's value.
	 */
	private boolean mCheckBox = false;

	/**
	 * List of Master Data Country Records
	 */
	private ArrayList<MasterDataCountryModel> mListOfMasterDataCountryRecord;

	/**
	 * State of Date Picker
	 */
	private boolean mIsDatePickerOpen = false;

	/**
	 * Data model of 'Protection' Parental Consent checkbox's value.
	 */
	private boolean mParentalConsentCheckBox = false;

	/**
	 * Visibility Container Parental Consent
	 */
	private int mVisibility;


	/**
	 * Empty state: the country and prefix are -1 for no selection, the booleans are false, and the
	 * rest is null.
	 */
	public QuickRegistrationSaver() {}

	/**
	 * Parameter order matters. Several neighbouring parameters share a type (int, boolean), so
	 * swapping them still compiles but restores the wrong fields.
	 */
	public QuickRegistrationSaver(
			final Editable email,//1
			final Calendar dob,//2
			final int country,//3
			final ArrayList<CountryCodePrefix> listOfPrefix,//4
			final int prefix,//5
			final Editable phone,//6
			final boolean checkbox, //7
			final ArrayList<MasterDataCountryModel> listOfCountries, //8
			final boolean isDatePickerOpen, //9
			final boolean isParentalConsentBoxChecked, //10
			final int visibilityParentalConsentContainer //11
	) {
		// The references are stored as given. The Editables, the Calendar and the lists are shared
		// with the caller, not copied.
		mEmail = email; //1
		mDoB = dob;  // 2
		mCountry = country; //3
		mListOfPrefix = listOfPrefix; //4
		mPrefix = prefix; //5
		mPhone = phone; //6
		mCheckBox = checkbox; //7
		mListOfMasterDataCountryRecord = listOfCountries; // 8
		mIsDatePickerOpen = isDatePickerOpen; // 9
		mParentalConsentCheckBox = isParentalConsentBoxChecked; // 10
		mVisibility = visibilityParentalConsentContainer; // 11
	}

	public Editable getEmail() {
		return mEmail;
	}

	public void setEmail(Editable email) {
		this.mEmail = email;
	}

	public Calendar getDoB() {
		return mDoB;
	}

	public void setDoB(Calendar doB) {
		this.mDoB = doB;
	}

	/**
	 * Returns a position in the country list, or -1 when nothing is selected.
	 */
	public int getCountry() {
		return mCountry;
	}

	public void setCountry(int country) {
		this.mCountry = country;
	}

	public ArrayList<CountryCodePrefix> getListOfPrefix() {
		return mListOfPrefix;
	}

	public void setListOfPrefix(ArrayList<CountryCodePrefix> listOfPrefix) {
		mListOfPrefix = listOfPrefix;
	}

	/**
	 * Returns a position in getListOfPrefix(), or -1 when nothing is selected. It only makes sense
	 * together with that list.
	 */
	public int getPrefix() {
		return mPrefix;
	}

	public void setPrefix(int prefix) {
		this.mPrefix = prefix;
	}

	public Editable getPhone() {
		return mPhone;
	}

	public void setPhone(Editable phone) {
		this.mPhone = phone;
	}

	public boolean isCheckBoxChecked() {
		return mCheckBox;
	}

	public void setCheckBoxChecked(boolean checkBox) {
		this.mCheckBox = checkBox;
	}

	public void setListOfMasterDataCountryRecord(ArrayList<MasterDataCountryModel> listOfMasterDataCountryRecord){
		mListOfMasterDataCountryRecord = listOfMasterDataCountryRecord;
	}

	public ArrayList<MasterDataCountryModel> getListOfMasterDataCountryRecord(){
		return mListOfMasterDataCountryRecord;
	}

	public boolean isDatePickerOpen() {
		return mIsDatePickerOpen;
	}

	public void setDatePickerOpen(boolean isDatePickerOpen) {
		this.mIsDatePickerOpen = isDatePickerOpen;
	}

	public void setParentalConsentCheckBox(boolean parentalConsentCheckBox) {
		this.mParentalConsentCheckBox = parentalConsentCheckBox;
	}

	public boolean isParentalConsentCheckBoxChecked() {
		return mParentalConsentCheckBox;
	}

	public void setParentalConsentContainerVisibility(int visibility) {
		this.mVisibility = visibility;
	}

	public int getParentalConsentContainerVisibility() {
		return mVisibility;
	}
}
