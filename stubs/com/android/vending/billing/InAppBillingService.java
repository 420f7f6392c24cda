/*
 * Stand-in for the store's in-app billing service (the store app on a device; a billing service is not
 * rebuilt here). It answers unpaid: billing is supported, nothing is owned, and as the store's purchase
 * screen is not here every purchase is refused with BILLING_UNAVAILABLE.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BUY_INTENT = "BUY_INTENT";

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private InAppBillingService() {
	}

	/** Whether the store sells items of the given type to the package. */
	public static int isBillingSupported(String packageName, String itemType) {
		return RESULT_OK;
	}

	/** The SKUs of the given type that the package owns. */
	public static List<String> getPurchases(String packageName, String itemType) {
		return new ArrayList<String>();
	}

	/**
	 * Asks to buy an item. The answer holds RESPONSE_CODE and, when the store takes the order, BUY_INTENT:
	 * its purchase screen, which answers the app's onActivityResult with a RESPONSE_CODE of its own.
	 */
	public static Bundle getBuyIntent(String packageName, String sku, String itemType) {
		Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
		return answer;
	}
}
