/*
 * An ImageView that fetches an ad for a zone, shows its image scaled to the screen width, and
 * passes load and click events to an OnAdLoadListener. loadAdAsync reads the index of the last ad
 * shown for the zone from shared preferences, adds one, and posts an AsyncTask to the main thread.
 * The task requests the zone's ads, wraps the index to 0 when it runs past the end, and stores the
 * chosen index. It then takes the image from the cache or the network, sets the ad, and calls the
 * callAdLoaded and setAdClickListener hooks before the bitmap is shown. A separate constructor
 * skips loading and shows a bitmap and ad already in hand; subclasses override the two hooks to
 * add tracking.
 */
package com.syvavo.ads.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.syvavo.ads.exception.InvalidConfigurationException;
import com.syvavo.ads.model.Ad;
import com.syvavo.ads.model.AdRequest;
import com.syvavo.ads.model.IAdRequest;
import com.syvavo.ads.model.OnAdLoadListener;
import com.syvavo.ads.tracking.model.CampaignInfo;
import com.syvavo.ads.util.ImageCache;
import com.syvavo.ads.util.NetworkUtil;

import java.util.List;

public class ImageAdView extends ImageView {

    /**
     * Static, so every instance shares the last handle; loadAdAsync reassigns it on each load.
     */
    protected static SharedPreferences prefs;
    protected static final String AD_SHARED_PREF_NAME = "regBanner_prefs";
    protected static String PREF_NAME_LAST_AD_URL = "image_ad_last_url";
    /**
     * Prefix of the per-zone index key: zone 7 stores its last index under "last_loaded_ad_7".
     */
    protected static String LAST_AD = "last_loaded_ad";
	protected String medium;
	protected int zoneId;
	protected String campaign;
	protected OnAdLoadListener adListener;
	protected Ad ad;
	/**
	 * Singleton request object passed to the background task, which uses it as the ad loader.
	 */
	protected AdRequest adrequest;

	/**
	 * Starts no load, and campaign, zoneId and adListener stay at their defaults.
	 */
	protected ImageAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adrequest = AdRequest.getInstance();
	}

	/**
	 * Medium and listener are set before loadAdAsync because the task reads getMedium() and
	 * callAdLoaded checks adListener.
	 */
	public ImageAdView(Context context, String campaign, int zoneId, String medium, OnAdLoadListener adListener) {
		super(context);

		this.zoneId = zoneId;
		this.campaign = campaign;
		setMedium(medium);
		setAdListener(adListener);
		adrequest = AdRequest.getInstance();

		loadAdAsync(context, campaign, this.zoneId);
	}

	/**
	 * Makes no request and calls onAdLoad at once on the given listener, so both adListener and
	 * adInfo must be non-null.
	 */
	protected ImageAdView(Context context, String campaign, int zoneId, Bitmap adImageBitmap, Ad adInfo, OnAdLoadListener adListener) {
        super(context);

        this.zoneId = zoneId;
        this.campaign = campaign;
        setAdListener(adListener);
        adrequest = AdRequest.getInstance();
        setImageBitmap(adImageBitmap);
        setAd(adInfo);
        
        adListener.onAdLoad(adInfo.getCampaignInfo());
        
        setAdClickListener(context);
    }
	
	protected void setAdClickListener(final Context context) {
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The ad's campaign info gets this view's campaign and medium written over it
				// before the listener receives it.
				if (adListener != null && ad != null) {
				    CampaignInfo campaignInfo = ad.getCampaignInfo();
                    campaignInfo.setCampaign(campaign);
                    campaignInfo.setMedium(medium);
					adListener.onAdClick(campaignInfo);
				}
			}
		});
	}

	protected void callAdLoaded(Context context, CampaignInfo campaignInfo) {
		if (adListener != null && ad != null) {
			adListener.onAdLoad(campaignInfo);
		}
	}

	protected void loadAdAsync(final Context context, final String campaign, final int zoneId) {
		prefs = context.getSharedPreferences(AD_SHARED_PREF_NAME, Context.MODE_PRIVATE);

		// With no stored value, index 0 is loaded; with 2 stored, index 3 is requested, and the
		// task wraps it to 0 if the zone has only 3 ads.
		int adToLoad = 0;
		if (prefs.contains(LAST_AD+"_"+zoneId)) {
			adToLoad = prefs.getInt(LAST_AD+"_"+zoneId, 0) + 1; // Load the next ad in the list
		}

		final int loadIndex = adToLoad;
		
		// AsyncTask.execute has to be called on the UI thread, so posting to the main looper lets
		// loadAdAsync be called from any thread.
		Handler handler = new Handler(Looper.getMainLooper());
		// Start the load task from the main thread
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				new LoadImageAdAsyncTask().execute( context, campaign,
						zoneId, ImageAdView.this, adrequest, loadIndex );
			}
		});
	}

	public OnAdLoadListener getAdListener() {
		return adListener;
	}

	public void setAdListener(OnAdLoadListener adListener) {
		this.adListener = adListener;
	}

	public Ad getAd() {
		return ad;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}
	
	public String getMedium() {
		return medium;
	}
	
	public void setMedium(String medium) {
		this.medium = medium;
	}
	
	/**
	 * Scales uniformly so that the larger side matches the screen width in pixels: a 400x200
	 * bitmap on a 1080-pixel-wide screen gives xScale 2.7 and yScale 5.4, and the smaller factor
	 * yields 1080x540.
	 */
	private Bitmap scaleImage(Bitmap bitmap) {
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		int oWidth = bitmap.getWidth();
		int oHeight = bitmap.getHeight();
		int bounding = metrics.widthPixels;
		
		Log.i("Test", "original width = " + Integer.toString(oWidth));
		Log.i("Test", "original height = " + Integer.toString(oHeight));
		Log.i("Test", "bounding = " + Integer.toString(bounding));
		
		// use the smallest ratio so the image fits
		float xScale = ((float) bounding) / oWidth;
	    float yScale = ((float) bounding) / oHeight;
	    float scale = (xScale <= yScale) ? xScale : yScale;
	    
	    Log.i("Test", "xScale = " + Float.toString(xScale));
		Log.i("Test", "yScale = " + Float.toString(yScale));
		Log.i("Test", "scale = " + Float.toString(scale));

		// now we create matrix of that scale
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// Then we create a scaled bitmap using matrix. We set
		// filtering to true.
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, oWidth,
				oHeight, matrix, true);

		scaledBitmap.getWidth();
		scaledBitmap.getHeight();

		// Finally we return the scale bitmap for use.
		return scaledBitmap;
	}

	/**
	 * Does the request, selection and download on a worker thread; its fields carry the target
	 * view over to onPostExecute. The params order must match the execute call in loadAdAsync:
	 * context, campaign, zone id, view, request, index.
	 */
	private class LoadImageAdAsyncTask extends AsyncTask<Object, Void, Bitmap> {

    	private Context context;
    	private ImageView img;
		private Ad ad;

		@Override
		protected Bitmap doInBackground(Object... params) {
			context = (Context) params[0];
			String campaign = (String) params[1];
			int zoneID = (Integer) params[2];
			img = (ImageView) params[3];
			IAdRequest adRequest = (IAdRequest ) params[4]; 
			int adToLoad = (Integer) params[5];

			SharedPreferences prefs = context.getSharedPreferences(AD_SHARED_PREF_NAME, Context.MODE_PRIVATE);
			Bitmap adBitmap = null;
			try {
				List<Ad> tmpAd = adRequest.loadAds(context, campaign, zoneID, getMedium());
				// An out-of-range index restarts the rotation at 0; on an empty list get(0)
				// throws, the generic catch below logs it, and null is returned.
				if (adToLoad >= tmpAd.size()) {
					adToLoad = 0;
				}
				this.ad = tmpAd.get(adToLoad);
				if (this.ad != null) {
					
					// Remember the index of the last loaded ad
					prefs.edit().putInt(LAST_AD+"_"+zoneID, adToLoad).commit();

					// Download image from the web if not cached before
					String imgUrlForCache = this.ad.getImage().getUrl() + "_" + adToLoad + "_" + zoneID;
					adBitmap = ImageCache.getImageCache(context).getBitmap(imgUrlForCache);

					if (adBitmap == null) {
						adBitmap = NetworkUtil.downloadBitmap(this.ad.getImage().getUrl());
						ImageCache.getImageCache(context).addBitmapToCache(imgUrlForCache, adBitmap);
					}
					
					// The outer view's ad must be set before callAdLoaded, which checks ad before
					// notifying.
					setAd(this.ad);
					
					final CampaignInfo campaignInfo = this.ad.getCampaignInfo();
					campaignInfo.setCampaign(campaign);
					campaignInfo.setMedium(getMedium());
					
					// Both hooks run here on the task's worker thread, not on the main thread.
					callAdLoaded(context, campaignInfo);
					setAdClickListener(context);
				}
			} catch (InvalidConfigurationException ice) {
				Log.v("Invalid configuration", ice.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("Unknown Error", "Something went wrong, please try again later.");
			}

			// Null whenever the request, selection or download failed, and onPostExecute then
			// leaves the view untouched.
			return adBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// Runs on the main thread, so scaling and setting the bitmap happen there.
			if (img != null && result != null) {
			    img.setImageBitmap(scaleImage(result));
				img.invalidate();
				img.requestLayout();
			}
		}
	}
}
