/*
 * Stand-in for Google Play services' call status: success or not.
 */
package com.google.android.gms.common.api;

public final class Status {
	public static final Status SUCCESS = new Status(true);
	public static final Status FAILURE = new Status(false);

	private final boolean success;

	private Status(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
