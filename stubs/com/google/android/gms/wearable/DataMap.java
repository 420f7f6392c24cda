/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the keyed values of a data item.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> {
	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public boolean getBoolean(String key) {
		Object value = get(key);
		return value instanceof Boolean && (Boolean) value;
	}

	public int getInt(String key) {
		Object value = get(key);
		return value instanceof Integer ? (Integer) value : 0;
	}

	public String getString(String key) {
		Object value = get(key);
		return value instanceof String ? (String) value : null;
	}
}
