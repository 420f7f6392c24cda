/*
 * Answers the ad library's campaign check from the user's notification setting, which is kept in
 * shared preferences.
 */
package syvavo.adidas.market;

import android.content.Context;
import android.content.SharedPreferences;

import syvavo.adidas.R;
import syvavo.adidas.VersionDefinition;

import com.syvavo.ads.config.IAppLogicController;

public class MarketingLogic implements IAppLogicController {
    @Override
    public boolean isCampaignPassed(Context aContext, String aName) {
        SharedPreferences prefs = aContext.getSharedPreferences("WallpaperPrefs",
                VersionDefinition.SHARED_PREFS_MODE);

        // The campaign name is ignored. The result is the stored flag, or the resource default if
        // the key was never written.
        return prefs.getBoolean("pref_data_notifications",
                aContext.getResources().getBoolean(R.bool.pref_data_notifications_default));
    }

}
