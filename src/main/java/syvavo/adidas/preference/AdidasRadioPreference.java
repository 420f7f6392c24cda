/*
 * Radio-style preference built on PreferenceRadio. It installs its own row layout and styles the
 * title and summary with an asset font when the row view is created.
 */
package syvavo.adidas.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvavo.adidas.R;

import valrarix._engine30.PreferenceRadio;

public class AdidasRadioPreference extends PreferenceRadio {

	public AdidasRadioPreference(Context context) {
		super(context);
	}

	public AdidasRadioPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdidasRadioPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		// Set here rather than in the constructors, so every constructor path gets this layout
		// before super inflates the view.
		setLayoutResource(R.layout.adidas_radio_layout);
		View rootView = super.onCreateView(parent);
		setFonts(rootView);
		return rootView;
	}

	private void setFonts(View view) {
		TextView textView = (TextView) view.findViewById(android.R.id.title);
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/adihdb__.ttf");
		textView.setTypeface(tf);
		TextView summaryView = (TextView) view
				.findViewById(android.R.id.summary);

		// An empty summary is hidden with GONE so the title stands alone. Otherwise the summary
		// gets the same font as the title.
		if (TextUtils.isEmpty(summaryView.getText())) {
			summaryView.setVisibility(View.GONE);
		} else {
			tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/adihdb__.ttf");
			summaryView.setTypeface(tf);
		}
	}
}
