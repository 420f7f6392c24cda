/*
 * Turns a year, month and day into text using the device's preferred date order, and converts date
 * strings from that order into another pattern. The day-month-year pattern is rebuilt from the
 * device order on each call unless a pattern was stored with setDateFormat; that stored pattern is
 * read only by getDateFormat and toDate. One shared SimpleDateFormat is re-patterned on every
 * getDateAsString call.
 */
package com.lorvidex.ui.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

    private static final String DAY_FORMAT="dd";
    private static final String MONTH_FORMAT="MMM";
    private static final String YEAR_FORMAT="yyyy";
    private static final String DATE_SEPARATOR="-";

    private static final char DATE='d';
    private static final char YEAR='y';
    private static final char MONTH='M';

    private static String mDateFormat = null;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * Devuelve la fecha formateada segun el formato seleccionado en las preferencias del dispositivo.
     *
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     * @param context
     * @return
     */
    public static String getDateAsString(int year, int monthOfYear, int dayOfMonth, Context context) {
        Calendar theCalendar = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so January is 0; hour and minute keep the current time
        // from getInstance.
        theCalendar.set(Calendar.MONTH, monthOfYear);
        theCalendar.set(Calendar.YEAR, year);
        theCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dateFormat.applyPattern(getDateTimeFormatString(context));
        // Upper-casing turns locale month abbreviations from MMM into capitals.
        return dateFormat.format(theCalendar.getTime()).toUpperCase();
    }

    public static String getDateFormat(Context context) {
        // Falls back to the device-derived pattern when no pattern has been stored with
        // setDateFormat.
        return mDateFormat == null ? getDateTimeFormatString(context) : mDateFormat;
    }

    public static void setDateFormat(String mDateFormat) {
        DateUtil.mDateFormat = mDateFormat;
    }

    /**
     * Devuelve solo el formato de la fecha seleccionado en las preferencias
     * @param context
     * @return formato de fecha segun seleccion
     */
    private static String getDateTimeFormatString(Context context) {
        char[] dateFormatArray = DateFormat.getDateFormatOrder(context);
        StringBuilder theStringBuilder = new StringBuilder();

        int length = dateFormatArray.length;
        for (int i = 0; i < length; i++) {
            switch (dateFormatArray[i]) {
                case DATE:
                    theStringBuilder.append(DAY_FORMAT);
                    break;
                case MONTH:
                    theStringBuilder.append(MONTH_FORMAT);
                    break;
                case YEAR:
                    theStringBuilder.append(YEAR_FORMAT);
                    break;
                default:
                    // Any order character other than d, M or y stops pattern building with an
                    // exception.
                    throw new IllegalArgumentException();
            }
            // The separator goes only between parts, so the order d, M, y gives "dd-MMM-yyyy".
            if(i<dateFormatArray.length-1)
                theStringBuilder.append(DATE_SEPARATOR);
        }
        return theStringBuilder.toString();
    }

    public static String toDate(String date, String formatDate, Context context) {
        SimpleDateFormat sf = new SimpleDateFormat(DateUtil.getDateFormat(context));
        SimpleDateFormat ultimateFormat = new SimpleDateFormat(formatDate);
        String dateFormat = "";
        try {
            // Parses with the device or stored pattern, then reformats with formatDate; input that
            // fails to parse leaves the empty string.
            dateFormat = ultimateFormat.format(sf.parse(date));
        } catch (ParseException e) {
            // unparseable input yields an empty string
        }
        return dateFormat;
    }

    public static void restartDateFormat (){
        // Drops any pattern previously applied to the shared formatter.
        dateFormat = new SimpleDateFormat();
    }

}
