/*
 * Hosts one ad in a full-screen layout, building it from intent extras: the ad from the "adBundle"
 * bundle, plus the zone, campaign and medium, and the cache key of an image already downloaded. It
 * creates an ImageAdView from the cached bitmap with itself as the listener, and that constructor
 * calls onAdLoad at once. onAdLoad records the impression step at most once per activity session,
 * and only if no click has been logged for the campaign. A click opens the ad's target, records
 * the click step, saves the per-campaign flag in "promoPrefs" and finishes. The session flag
 * survives recreation through the saved instance state.
 */
package com.syvavo.ads.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.OnAdLoadListener;
import com.syvavo.ads.target.model.AdTargetController;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.tracking.model.CampaignTracker;
import com.syvavo.ads.tracking.model.ICampaignTracker;
import com.syvavo.ads.util.CommonUtil;
import com.syvavo.ads.util.ImageCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen promo page that shows a single image ad with a close button.
 */
public class PromoActivity extends Activity implements OnAdLoadListener {

    private Bitmap adBitmap; 
    private Ad ad;
    
    public static final String ZONE_ID_KEY = "zoneId";
    public static final String CAMPAIGN_KEY = "campaign";
    public static final String MEDIUM_KEY = "medium";
    /**
     * Intent extra keys read in onCreate; the cached-image extra names an entry of ImageCache.
     */
    public static final String CACHED_IMAGE_NAME_KEY = "cachedImageKey";

    private static final String PROMOPAGE_SHARED_PREF_NAME = "promoPrefs";
    private static final String CONTACT_LOGGED_PREF_NAME = "isUtmContactLogged";
    /**
     * Used as a key in the instance-state Bundle, not in preferences, so a rotation does not
     * record a second impression.
     */
    private static final String IMPRESSION_REGISTERED_FOR_SESSION_PREF_NAME = "isImpressionRegisteredForSession";
    
    private ImageView btnClose;
    private RelativeLayout layout;
    protected ICampaignTracker campaignTracker;
    private SharedPreferences prefs;
    
    private boolean isUtmContactLogged = false;
    private boolean isImpressionRegisteredForSession;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Layout and view ids are resolved by name through CommonUtil, so "promo_layout",
        // "promoLayout" and "btnPromoClose" must exist in the host app's resources.
        setContentView(CommonUtil.getResourseIdByName(this, this.getPackageName(), "layout", "promo_layout"));
        
        Bundle b = getIntent().getBundleExtra("adBundle");
        if (b != null) {
            setAd(Ad.getAdFromBunble(b));
        }
        
        if (prefs == null) {
            prefs = getSharedPreferences(PROMOPAGE_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
        
        // ad comes from the "adBundle" extra; without it the flag stays false. The flag uses "promoPrefs",
        // separate from the banner's "regBanner_prefs".
        isUtmContactLogged = ad != null && prefs.getBoolean(CONTACT_LOGGED_PREF_NAME + CampaignInfo.toUTMString(ad.getCampaignInfo()), false);
        // False on a fresh launch; only a restored instance state can carry true.
        isImpressionRegisteredForSession = false;
        if (savedInstanceState != null && savedInstanceState.containsKey(IMPRESSION_REGISTERED_FOR_SESSION_PREF_NAME)) {
            isImpressionRegisteredForSession = savedInstanceState.getBoolean(IMPRESSION_REGISTERED_FOR_SESSION_PREF_NAME, false);
        }
        
        if (b != null) {
            Log.v("Bunble", b.keySet().toString());
        }
        
        layout = (RelativeLayout)findViewById(CommonUtil.getResourseIdByName(this, this.getPackageName(), "id", "promoLayout"));
        
        if (getIntent().getExtras() != null ) {
            
            int zoneID = getIntent().getExtras().getInt(ZONE_ID_KEY);            
            String campaign = getIntent().getStringExtra(CAMPAIGN_KEY);            
            String medium = getIntent().getStringExtra(MEDIUM_KEY);            
            String cachedImageName = getIntent().getStringExtra(CACHED_IMAGE_NAME_KEY);
            setAdBitmap(ImageCache.getImageCache(this).getBitmap(cachedImageName));
            
            // getInt returns 0 when the extra is missing. Zone 0 or no ad skips the ad view,
            // leaving only the close button.
            if (zoneID != 0 && ad != null) {
                
                // The constructor calls onAdLoad synchronously, so both flags above must already
                // be read; it also installs the click listener that leads to onAdClick.
                ImageAdView imgAd = new ImageAdView(this, campaign, zoneID, adBitmap, ad, this);
                
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                
                imgAd.setLayoutParams(layoutParam);
                imgAd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imgAd.setAdjustViewBounds(true);
                
                imgAd.invalidate();
                imgAd.requestLayout();
                                
                // Index 0 adds the ad as the first child, so it is drawn beneath views already in
                // the layout, such as the close button.
                layout.addView(imgAd, 0);
                
                // Set after construction, so the impression sees the ad's own medium while clicks
                // use this one; a null or empty extra leaves the view's medium null.
                if (medium != null && !medium.equalsIgnoreCase("")) {
                    imgAd.setMedium(medium);
                }
            }
        }
        
        // The close button is wired whether or not an ad view was added.
        btnClose = (ImageView) layout.findViewById(CommonUtil.getResourseIdByName(this, this.getPackageName(), "id", "btnPromoClose"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    public Bitmap getAdBitmap() {
        return adBitmap;
    }
    
    public void setAdBitmap(Bitmap adBitmap) {
        this.adBitmap = adBitmap;
    }
    
    public Ad getAd() {
        return ad;
    }
    
    public void setAd(Ad ad) {
        this.ad = ad;
    }

    @Override
    public void onAdLoad(CampaignInfo campaignInfo) {
        // The flag is set even when a logged contact suppresses the impression, so later calls in
        // the same session do nothing.
        if (!isImpressionRegisteredForSession) {
            isImpressionRegisteredForSession = true;
            if (!isUtmContactLogged) {
                // step 1: impression
                CampaignTracker.getInstance().trackStep(this, 1, campaignInfo);
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Restored in onCreate before the ad view is built.
        outState.putBoolean(IMPRESSION_REGISTERED_FOR_SESSION_PREF_NAME, isImpressionRegisteredForSession);
    }

    @Override
    public void onAdClick(CampaignInfo campaignInfo) {
        
        // Without an ad nothing is opened or tracked, but the activity still finishes.
        if (ad != null) {
            try {
                // Campaign and medium come from the info the view passed in, which carries the
                // view's own campaign and medium.
                JSONObject extraAttr = new JSONObject()
                    .put("adData", ad.getAdTargetAttr())
                    .put("campaign", campaignInfo.getCampaign())
                    .put("content", campaignInfo.getContent())
                    .put("medium", campaignInfo.getMedium());
                AdTargetController.execute(this, ad.getAdTargetType(), extraAttr, ad.getTrackingType());
                
                // step 2: click
                CampaignTracker.getInstance().trackStep(this, 2, campaignInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if (prefs == null) {
                prefs = getSharedPreferences(PROMOPAGE_SHARED_PREF_NAME, Context.MODE_PRIVATE);
            }
            isUtmContactLogged = true;
            // Outside the try, so it is stored even if the JSON build failed; a later onCreate
            // reads it to suppress the impression step.
            prefs.edit().putBoolean(CONTACT_LOGGED_PREF_NAME + CampaignInfo.toUTMString(campaignInfo), isUtmContactLogged).commit();
        }
        
        // Close the promo activity
        finish();
    }
}
