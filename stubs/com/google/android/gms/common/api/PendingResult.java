/*
 * Stand-in for Google Play services' pending result. The data layer stand-in answers at once, so the
 * result is there when it is awaited.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}
}
