/*
 * Picks the drawer icon resource from the resolved theme. The theme comes from
 * ThemePreferences.getPreferredTheme, which is passed the application theme read from the package
 * manifest.
 */
package com.lorvidex.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utils {

    public static final int TEXT_STYLE_NORMAL = 0;
    public static final int TEXT_STYLE_BOLD = 1;

    public static int getDrawerDependingOnTheme(Context context) {
        // Only an exact match with BrandTheme_Light yields the black icon. Every other theme id,
        // and any exception during the lookup, falls back to the white icon.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int themeId = ThemePreferences.getPreferredTheme(context, packageInfo.applicationInfo.theme);
            if (themeId == R.style.BrandTheme_Light) {
                return R.drawable.ic_drawer_black;
            }
        } catch (Exception e) {
            return R.drawable.ic_drawer_white;
        }

        return R.drawable.ic_drawer_white;
    }
}
