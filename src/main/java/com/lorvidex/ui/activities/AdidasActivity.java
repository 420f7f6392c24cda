/*
 * Base activity that shows its action bar title upper-cased in a custom font taken from a typeface
 * provider. onCreate obtains the provider once. onStart then reads this activity's manifest label
 * and routes it through setTitle, which wraps the text in a typeface span and adds right padding
 * to the home icon. The order matters because setTitle dereferences the provider without a null
 * check.
 */
package com.lorvidex.ui.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lorvidex.ui.R;
import com.lorvidex.ui.widget.typeface.TypefaceProvider;
import com.lorvidex.ui.widget.typeface.TypefaceProviderFactory;

@SuppressLint({"InlinedApi", "DefaultLocale"})
public class AdidasActivity extends ActionBarActivity {

    private TypefaceProvider mTypefaceProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an existing provider, so the factory is consulted only when the
        // field is still unset.
        if (mTypefaceProvider == null)
            mTypefaceProvider = TypefaceProviderFactory.getTypefaceProvider(getApplicationContext());
    }

    @Override
    protected void onStart() {
        PackageManager pm = getPackageManager();
        try {
            // The label is read from this activity's manifest entry. If the lookup fails, the
            // stack trace is printed and the title is left as it was.
            ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
            setTitle(ai.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    public void setTitle(CharSequence title) {
        ActionBar actionbar = getSupportActionBar();
        // Upper-casing uses the default locale, which is why DefaultLocale is suppressed at class
        // level.
        title = title.toString().toUpperCase();
        SpannableString s = new SpannableString(title);
        s.setSpan(new TypefaceSpan(mTypefaceProvider.getByName("adihaus-normal.ttf")), 0,
                s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (actionbar != null) {
            actionbar.setTitle(s);

            ImageView homeButton;
            // From Honeycomb the platform id android.R.id.home is used; earlier levels look up the
            // app's own R.id.home instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                homeButton = (ImageView) findViewById(android.R.id.home);
            } else {
                homeButton = (ImageView) findViewById(R.id.home);
            }

            if (homeButton != null) {
                // Converts 10 dp to pixels for the current density, e.g. 20 px at density 2.0, and
                // puts it on the right side only.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                homeButton.setPadding(0, 0, padding, 0);
            }
        }
    }
}
