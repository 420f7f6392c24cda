/*
 * Stand-in (wearable data layer of Google Play services, see DataLayer): the watch build's short name for DataMap: a(key, boolean) puts, b(key) gets an int, c(key) a string.
 */
package com.google.android.gms.wearable;

public class o extends DataMap {
	public void a(String key, boolean value) {
		putBoolean(key, value);
	}

	public int b(String key) {
		return getInt(key);
	}

	public String c(String key) {
		return getString(key);
	}
}
