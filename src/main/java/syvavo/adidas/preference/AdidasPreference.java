/*
 * Preference row that uses a custom layout when built from XML attributes, and sets an asset font
 * on its title each time a row view is created.
 */
package syvavo.adidas.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvavo.adidas.R;

public class AdidasPreference extends Preference {
	private View view;

	/**
	 * This constructor keeps the platform's default layout, unlike the attribute constructor.
	 */
	public AdidasPreference(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdidasPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Use the custom defined layout
		setLayoutResource(R.layout.adidas_preference);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View rootView = super.onCreateView(parent);

		view = rootView;
		setFonts();
		return rootView;
	}

	private void setFonts() {
		TextView textView = (TextView) view.findViewById(android.R.id.title);
		// The typeface is loaded from assets again on every onCreateView call; it is not cached.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/adihdb__.ttf");
		textView.setTypeface(tf);

	}
}
