/*
 * Runs Market against the billing service stub, which reports billing as supported, owns nothing
 * and refuses every purchase. A shared Listener records each callback, and each test registers it;
 * the @After method unregisters it so no registration carries into the next test. Answers are
 * posted to the main looper, so each test idles it before checking. StoreTakingOrders, a
 * Robolectric shadow, replaces the stub's getBuyIntent for one test so that the store takes the
 * order, and the test then hands back a purchase answer itself.
 */
package valrarix._market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Listener listener = new Listener();

	@After
	public void unregister() {
		Market.unregister(listener);
	}

	@Test
	public void unpaidStoreLeavesNothingOwned() {
		// A purchase cached earlier does not outlive the store's answer.
		app.getSharedPreferences("MarketPrefs", 0).edit().putString("market_pref_purchases", "unlock_all,").commit();

		Market.register(listener, app, "");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(listener.supported);
		assertTrue(listener.firstRestore);
		assertTrue(listener.restored);
		assertTrue(listener.purchasesAllowed);
		assertEquals(Collections.emptyList(), Market.getPurchasedItems(listener));
	}

	@Test
	public void purchaseRefusedByStoreOwnsNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Market.register(listener, app, "");
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(Market.purchase(listener, activity, "unlock_all"));
		// Purchases stay barred while the request is open, and the idle below delivers the refusal
		// that allows them again.
		assertFalse(Market.arePurchasesAllowed(listener));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(listener.purchased);
		assertNull(listener.purchasedSku);
		assertTrue(Market.arePurchasesAllowed(listener));
		assertEquals(Collections.emptyList(), Market.getPurchasedItems(listener));
		// The refusal carries no BUY_INTENT, so no purchase screen may be started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	@Config(shadows = StoreTakingOrders.class)
	public void storeAnswerWhoseSignatureDoesNotVerifyOwnsNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Market.register(listener, app, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Market.purchase(listener, activity, "unlock_all"));
		shadowOf(Looper.getMainLooper()).idle();

		Intent answer = new Intent().putExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"unlock_all\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGJ5IG5vYm9keQ==");
		// Returning true means Market took this result as its own.
		assertTrue(Market.handleActivityResult(listener, 2001, Activity.RESULT_OK, answer));
		shadowOf(Looper.getMainLooper()).idle();

		// The answer was accepted as Market's result, yet it must not make the item owned.
		assertFalse(listener.purchased);
		assertEquals(Collections.emptyList(), Market.getPurchasedItems(listener));
	}

	/** The store taking the order and starting its purchase screen, as the test's own call. */
	@Implements(InAppBillingService.class)
	public static class StoreTakingOrders {
		@Implementation
		protected static Bundle getBuyIntent(String packageName, String sku, String itemType) {
			Bundle answer = new Bundle();
			answer.putInt(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK);
			// No activity answers this action, so the test plays the purchase screen by calling
			// handleActivityResult itself.
			answer.putParcelable(InAppBillingService.BUY_INTENT, new Intent("store.PURCHASE"));
			return answer;
		}
	}

	private static class Listener implements MarketListener {
		/**
		 * Only purchased is initialized, to true, and purchasedSku starts at "", so the
		 * assertFalse and assertNull checks pass only if onPurchaseStateChanged reported (null,
		 * false).
		 */
		boolean supported, firstRestore, restored, purchasesAllowed, purchased = true;
		String purchasedSku = "";

		@Override
		public void onBillingSupportedResponse(boolean supported) {
			this.supported = supported;
		}

		@Override
		public void onPurchasesAllowed(boolean purchaseAllowed) {
			this.purchasesAllowed = purchaseAllowed;
		}

		@Override
		public void onPurchaseStateChanged(String productId, boolean purchased) {
			this.purchasedSku = productId;
			this.purchased = purchased;
		}

		@Override
		public void onFirstRestoreTransactions() {
			firstRestore = true;
		}

		@Override
		public void onRestoreTransactionsResponse(boolean successful) {
			restored = successful;
		}
	}
}
