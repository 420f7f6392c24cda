package com.lorvidex.common.util;

import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class Util {

	/**
	 * Reads the whole stream as UTF-8 text, line breaks included, and closes it.
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * Never null: a missing attribute reads as "".
	 */
	public static String getStringAttribute(JSONObject object, String name) {
		return object.optString(name, "");
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The date written again in the given format, or "" when it is not a date in that format.
	 */
	public static String getValidDate(String format, String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		try {
			return dateFormat.format(dateFormat.parse(date));
		} catch (ParseException e) {
			return "";
		}
	}
}
