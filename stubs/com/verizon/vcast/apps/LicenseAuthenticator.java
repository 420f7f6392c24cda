/*
 * Stand-in for the carrier's licence library (an outside licence service, not served here). It always
 * refuses: every check answers NOT_LICENSED, neither a full (0) nor a trial (1) licence.
 */
package com.verizon.vcast.apps;

import android.content.Context;

public class LicenseAuthenticator {
	public static final int NOT_LICENSED = 2;

	public LicenseAuthenticator(Context context) {
	}

	public int checkLicense(String packageName) {
		return NOT_LICENSED;
	}

	public int checkTestLicense(String packageName, int testStatus) {
		return NOT_LICENSED;
	}
}
