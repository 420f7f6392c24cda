package valrarix._market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

/**
 * Connection to the store's in-app billing service: setup, the query of owned items and the purchase
 * flow. Each result reaches its listener on a later turn of the main thread, never inside the call
 * that asked for it, and none after dispose().
 */
public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final String packageName;
    private final String publicKey;
    private final Handler handler;
    private boolean debugLogging = false;
    private String debugTag = "IabHelper";
    private boolean subscriptionsSupported = false;
    private boolean disposed = false;

    private int purchaseRequestCode;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param publicKey the app's key (Base64 X.509) for checking the store's signed answers.
     */
    public IabHelper(Context context, String publicKey)
    {
        packageName = context.getApplicationContext().getPackageName();
        this.publicKey = publicKey;
        handler = new Handler(context.getApplicationContext().getMainLooper());
    }

    public void enableDebugLogging(boolean enable, String tag)
    {
        debugLogging = enable;
        debugTag = tag;
    }

    public void startSetup(boolean subscriptions, final OnIabSetupFinishedListener listener)
    {
        int response = InAppBillingService.isBillingSupported(packageName, InAppBillingService.ITEM_TYPE_INAPP);
        subscriptionsSupported = subscriptions && response == BILLING_RESPONSE_RESULT_OK
                && InAppBillingService.isBillingSupported(packageName, InAppBillingService.ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        logDebug("Billing supported: response " + response + ", subscriptions " + subscriptionsSupported);
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not supported.");
        post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Asks the store for the owned items: in-app items, or subscriptions when subs is true.
     * Item details are not used by Market, so querySkuDetails changes nothing.
     */
    public void queryInventoryAsync(boolean querySkuDetails, boolean subs, final QueryInventoryFinishedListener listener)
    {
        final IabResult result;
        final Inventory inventory;
        if (subs && !subscriptionsSupported)
        {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Subscriptions are not supported.");
            inventory = null;
        }
        else
        {
            String itemType = subs ? InAppBillingService.ITEM_TYPE_SUBS : InAppBillingService.ITEM_TYPE_INAPP;
            inventory = new Inventory(InAppBillingService.getPurchases(packageName, itemType));
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
            logDebug("Owned " + itemType + ": " + inventory.getAllOwnedSkus());
        }
        post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Asks the store to sell an item. When it takes the order, its purchase screen is started for a
     * result with requestCode, which onActivityResult hands to handleActivityResult. Otherwise the
     * listener hears the store's refusal.
     */
    public void launchPurchaseFlow(Activity activity, String sku, boolean subs, int requestCode, final OnIabPurchaseFinishedListener listener)
    {
        String itemType = subs ? InAppBillingService.ITEM_TYPE_SUBS : InAppBillingService.ITEM_TYPE_INAPP;
        Bundle answer = InAppBillingService.getBuyIntent(packageName, sku, itemType);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        Intent buyIntent = answer.getParcelable(InAppBillingService.BUY_INTENT);
        logDebug("Buy " + sku + ": response " + response);
        if (response == BILLING_RESPONSE_RESULT_OK && buyIntent != null)
        {
            purchaseRequestCode = requestCode;
            purchaseSku = sku;
            purchaseListener = listener;
            activity.startActivityForResult(buyIntent, requestCode);
        }
        else
        {
            final IabResult result = new IabResult(response, "Unable to buy item " + sku);
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onIabPurchaseFinished(result, null);
                }
            });
        }
    }

    /**
     * Takes the answer of the store's purchase screen.
     * @return true if the result belonged to the purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (purchaseListener == null || requestCode != purchaseRequestCode)
        {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        if (resultCode == Activity.RESULT_CANCELED)
        {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        // An OK answer counts only with purchase data whose signature the app's key verifies.
        final Purchase purchase = response == BILLING_RESPONSE_RESULT_OK ? verifiedPurchase(data) : null;
        if (response == BILLING_RESPONSE_RESULT_OK && purchase == null)
        {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        final IabResult result = new IabResult(response, "Purchase of " + purchaseSku + " finished.");
        post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
        return true;
    }

    /**
     * The purchase in the store's answer, or null when the data is missing or its signature (SHA1withRSA,
     * Base64) does not verify against the public key.
     */
    private Purchase verifiedPurchase(Intent data)
    {
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (TextUtils.isEmpty(publicKey) || purchaseData == null || signature == null)
        {
            logDebug("Purchase data, signature or key missing.");
            return null;
        }
        try
        {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
            {
                return new Purchase(new JSONObject(purchaseData).getString("productId"));
            }
            logDebug("Signature does not verify.");
        }
        catch (Exception e)
        {
            logDebug("Purchase not verified: " + e);
        }
        return null;
    }

    public void dispose()
    {
        logDebug("Disposing.");
        disposed = true;
        purchaseListener = null;
    }

    private void post(final Runnable delivery)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!disposed)
                {
                    delivery.run();
                }
            }
        });
    }

    private void logDebug(String message)
    {
        if (debugLogging)
        {
            Log.d(debugTag, message);
        }
    }
}
