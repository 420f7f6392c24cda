package com.lorvidex.qr.util;

import com.lorvidex.common.model.MasterDataCountryModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each call mutates the shared SimpleDateFormat and selectedCalendar, so one instance should not
 * be used from several threads at once.
 */
public class ParentalConsentLogic {

	private String mDateFormat;
	private SimpleDateFormat df;
	private Calendar selectedCalendar;
	private Calendar todayCalendar;

	public ParentalConsentLogic(String dateFormat) {
		mDateFormat = dateFormat;
		df = new SimpleDateFormat(mDateFormat);
		// Non-lenient parsing rejects out-of-range dates such as a 30th of February instead of
		// rolling them over.
		df.setLenient(false);
		selectedCalendar = Calendar.getInstance();
		todayCalendar = Calendar.getInstance();
	}

	/**
	 * @param theTodayCalendar
	 * Replaces the calendar used as "today", e.g. for unit tests
	 */
	public void injectTodayCalendar(Calendar theTodayCalendar) {
		// Every later age calculation compares against this calendar, including its time of day.
		todayCalendar = theTodayCalendar;
	}

	/**
	 * The parental consent check box appears when the age derived from the given date
	 * is at least the country's minimum age and below its parental consent age.
	 *
	 * @param masterDataCountryModel
	 */
	public boolean shouldAppearParentalConsentCheckBox(MasterDataCountryModel masterDataCountryModel, String date) {
		int years = 0;
		try {
			if (masterDataCountryModel != null && date != null && !date.trim().equals("")) {
				Date parsedDate = df.parse(date);
				years = calculateAge(parsedDate);
				// The lower bound is inclusive and the upper bound exclusive. With minimum 13 and
				// consent age 16, ages 13 to 15 show the box.
				if (years >= masterDataCountryModel.getMinimumAge() && years < masterDataCountryModel.getParentalConsentAge()) {
					return true;
				}
			}
		} catch (ParseException e) {
			// An unparseable date is logged and treated as not showing the box.
			System.err.println("Got 'ParseException' in shouldAppearParentalConsentCheckBox(masterDataCountryModel = " + masterDataCountryModel + ", date = " + date + ") : " + e.getMessage());
		}		
		return false;
	}

	public Integer calculateAge(Date date) {
		Integer age;
		if (date == null) {
			age = null;
		} else {
			selectedCalendar.setTime(date);
			int years = 0;
			// Step forward one year at a time, counting only full years before today
			while (selectedCalendar.before(todayCalendar)) {
				selectedCalendar.add(Calendar.YEAR, 1);
				if (selectedCalendar.before(todayCalendar)) {
					years++;
				}
			}
			age = years;
		}
		return age;
	}

	public boolean isOldThanLegalAge(MasterDataCountryModel masterDataCountryModel, String date) {
		int years = 0;
		try {
			if (masterDataCountryModel != null && date != null && !date.trim().equals("")) {
				Date parsedDate = df.parse(date);
				years = calculateAge(parsedDate);
				if (years >= masterDataCountryModel.getMinimumAge()) {
					return true;
				}
			}
		} catch (ParseException e) {
			// An unparseable date is logged and treated as under the legal age.
			System.err.println("Got 'ParseException' in isOldThanLegalAge(masterDataCountryModel = " + masterDataCountryModel + ", date = " + date + ") : " + e.getMessage());
		}		
		return false;
	}
}
