package valrarix._market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertFalse(Market.arePurchasesAllowed(listener));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(listener.purchased);
		assertNull(listener.purchasedSku);
		assertTrue(Market.arePurchasesAllowed(listener));
		assertEquals(Collections.emptyList(), Market.getPurchasedItems(listener));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static class Listener implements MarketListener {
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
