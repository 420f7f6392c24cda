/*
 * Stand-in for Google Play services' pending result. The data layer stand-in answers at once, so the
 * result is there when it is awaited; a() is the watch build's short name for await().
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

	public R a() {
		return await();
	}
}
