/*
 * Carries UTM campaign values from a launching intent to a purchase report. getIntentPayload turns
 * an intent into one JSON string, taken either from its "payload" extra or built from separate
 * utm_* extras. init parses that string into five fields once per instance, saveInstanceState and
 * restoreInstanceState keep them across recreation, and trackPurchase reports them as campaign
 * step 4 and then clears them. Call init or restoreInstanceState before trackPurchase, or nothing
 * is reported.
 */
package valrarix._syvavo.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class PurchaseTracker {

    // Bundle keys shared by saveInstanceState and restoreInstanceState; a key renamed in one must
    // be renamed in the other.
    protected static final String SAVE_CF_AD_CAMPAIGN = "save_cf_ad_campaign";
    protected static final String SAVE_CF_AD_CONTENT = "save_cf_ad_content";
    protected static final String SAVE_CF_AD_CUSTOM = "save_cf_ad_custom";
    protected static final String SAVE_CF_AD_MEDIUM = "save_cf_ad_medium";
    protected static final String SAVE_CF_AD_SOURCE = "save_cf_ad_source";
    protected static final String SAVE_CF_AD_DATA = "save_cf_ad_data";

    // Parsed UTM values, "" when absent; after restoreInstanceState they can be null if the Bundle
    // lacked a key.
    protected String cfAdCampaign = "";
    protected String cfAdContent = "";
    protected String cfAdCustom = "";
    protected String cfAdMedium = "";
    protected String cfAdSource = "";
    // Set once init has parsed a non-empty payload, even one with no UTM keys; while true, later
    // init calls change nothing.
    protected boolean cfAdData = false;

    public void init(String intentPayload) {
        // A null or empty payload returns before cfAdData is set, so a later call with a real
        // payload still gets parsed.
        if (TextUtils.isEmpty(intentPayload)) return;

        if (!cfAdData) {
            cfAdCampaign = "";
            cfAdContent = "";
            cfAdCustom = "";
            cfAdMedium = "";
            cfAdSource = "";
            // Invalid JSON leaves jsonObject null, so all five fields stay "" but cfAdData still
            // becomes true and this instance never parses again.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(intentPayload);
            } catch (Exception ignored) {}
            if (jsonObject != null) {
                // Each key has its own try because getString throws for a missing key;
                // {"utm_source":"x"} yields source "x" and the other four "".
                try { cfAdCampaign = jsonObject.getString("utm_campaign"); } catch (Exception ex) {}
                try { cfAdContent = jsonObject.getString("utm_content"); } catch (Exception ex) {}
                try { cfAdCustom = jsonObject.getString("utm_custom"); } catch (Exception ex) {}
                try { cfAdMedium = jsonObject.getString("utm_medium"); } catch (Exception ex) {}
                try { cfAdSource = jsonObject.getString("utm_source"); } catch (Exception ex) {}
            }
            cfAdData = true;
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing string keys come back as null, which trackPurchase turns into "".
            cfAdData = savedInstanceState.getBoolean(SAVE_CF_AD_DATA, false);
            cfAdCampaign = savedInstanceState.getString(SAVE_CF_AD_CAMPAIGN);
            cfAdContent = savedInstanceState.getString(SAVE_CF_AD_CONTENT);
            cfAdCustom = savedInstanceState.getString(SAVE_CF_AD_CUSTOM);
            cfAdMedium = savedInstanceState.getString(SAVE_CF_AD_MEDIUM);
            cfAdSource = savedInstanceState.getString(SAVE_CF_AD_SOURCE);
        }
    }

    // outState must be non-null; cfAdData is saved alongside the values so a restored instance
    // skips re-parsing in init.
    public void saveInstanceState(Bundle outState) {
        outState.putString(SAVE_CF_AD_CAMPAIGN, cfAdCampaign);
        outState.putString(SAVE_CF_AD_CONTENT, cfAdContent);
        outState.putString(SAVE_CF_AD_CUSTOM, cfAdCustom);
        outState.putString(SAVE_CF_AD_MEDIUM, cfAdMedium);
        outState.putString(SAVE_CF_AD_SOURCE, cfAdSource);
        outState.putBoolean(SAVE_CF_AD_DATA, cfAdData);
    }

    public void trackPurchase(Context context, String purchaseSku, boolean purchaseSuccess) {
        // Reports only a successful purchase after data was parsed or restored, and only if at
        // least one value is non-empty.
        if (purchaseSuccess && cfAdData &&
                (!TextUtils.isEmpty(cfAdCampaign) ||
                        !TextUtils.isEmpty(cfAdContent) ||
                        !TextUtils.isEmpty(cfAdCustom) ||
                        !TextUtils.isEmpty(cfAdMedium) ||
                        !TextUtils.isEmpty(cfAdSource)
                )
            ) {

            CampaignInfo info = new CampaignInfo();
            // Null can arrive here from restoreInstanceState, so each value falls back to "".
            info.setCampaign(cfAdCampaign == null ? "" : cfAdCampaign);
            info.setContent(cfAdContent == null ? "" : cfAdContent);
            info.setCustom(cfAdCustom == null ? "" : cfAdCustom);
            info.setMedium(cfAdMedium == null ? "" : cfAdMedium);
            info.setSource(cfAdSource == null ? "" : cfAdSource);
            // step 4: purchase
            CampaignTracker.getInstance().trackStep(context, 4, info);

            // Clearing the strings but leaving cfAdData true means a second purchase fails the
            // check above and init cannot refill them, so each instance reports once unless
            // restoreInstanceState brings the values back.
            cfAdCampaign = "";
            cfAdContent = "";
            cfAdCustom = "";
            cfAdMedium = "";
            cfAdSource = "";
        }
    }

    // receivedIntent must be non-null. The payload extra wins if it parses with at least one UTM
    // value; otherwise separate extras are used.
    public static String getIntentPayload(Intent receivedIntent) {
        String payload = receivedIntent.getStringExtra("payload");
        if (!TextUtils.isEmpty(payload)) {
            // Test if this payload works with Marketing SDK
            PurchaseTracker tracker = new PurchaseTracker();
            tracker.init(payload);
            if (!TextUtils.isEmpty(tracker.cfAdCampaign) ||
                    !TextUtils.isEmpty(tracker.cfAdContent) ||
                    !TextUtils.isEmpty(tracker.cfAdCustom) ||
                    !TextUtils.isEmpty(tracker.cfAdMedium) ||
                    !TextUtils.isEmpty(tracker.cfAdSource)
                    ) {
                return payload;
            }
        }
        // Fallback example: only utm_source="a" present gives
        // {"utm_campaign":"","utm_content":"","utm_custom":"","utm_medium":"","utm_source":"a"}.
        String utm_campaign = receivedIntent.getStringExtra("utm_campaign");
        String utm_content = receivedIntent.getStringExtra("utm_content");
        String utm_custom = receivedIntent.getStringExtra("utm_custom");
        String utm_medium = receivedIntent.getStringExtra("utm_medium");
        String utm_source = receivedIntent.getStringExtra("utm_source");
        if (!TextUtils.isEmpty(utm_campaign) ||
                !TextUtils.isEmpty(utm_content) ||
                !TextUtils.isEmpty(utm_custom) ||
                !TextUtils.isEmpty(utm_medium) ||
                !TextUtils.isEmpty(utm_source)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("utm_campaign", utm_campaign == null ? "" : utm_campaign);
                jsonObject.put("utm_content", utm_content == null ? "" : utm_content);
                jsonObject.put("utm_custom", utm_custom == null ? "" : utm_custom);
                jsonObject.put("utm_medium", utm_medium == null ? "" : utm_medium);
                jsonObject.put("utm_source", utm_source == null ? "" : utm_source);
                // If no utm_* extra is set, or building the JSON throws, the original payload
                // extra is returned as is, which may be null, empty or unparsable.
                payload = jsonObject.toString();
            } catch (Exception ignored) {}
        }

        return payload;
    }

}
