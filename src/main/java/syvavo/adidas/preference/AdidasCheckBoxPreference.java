/*
 * Check-box preference whose row layout can be replaced through a styled attribute, and whose
 * title and summary get a font from the app's assets. The constructor picks the layout,
 * onCreateView applies it just before inflation, and setFonts styles each new row.
 */
package syvavo.adidas.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvavo.adidas.R;

public class AdidasCheckBoxPreference extends CheckBoxPreference {
	private View view;
	private int checkBoxLayoutID = R.layout.adidas_checkbox;

	public AdidasCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read AdidasCheckBoxPreference attributes
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.adidasCheckBoxPreference, 0, 0);
			// Index 0 is the styleable's first attribute. When it is absent, the default check-box
			// layout is kept.
			checkBoxLayoutID = typedArray.getResourceId(0,
					R.layout.adidas_checkbox);
			typedArray.recycle();
		}
	}

	public AdidasCheckBoxPreference(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// This must run before super.onCreateView, which inflates whatever layout resource is set
		// at that moment.
		setLayoutResource(checkBoxLayoutID);
		View rootView = super.onCreateView(parent);

		// setFonts reads this field, so it has to be assigned first.
		view = rootView;
		setFonts();
		return rootView;
	}

	private void setFonts() {
		TextView textView = (TextView) view.findViewById(android.R.id.title);
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/adihdb__.ttf");
		textView.setTypeface(tf);
		TextView summaryView = (TextView) view
				.findViewById(android.R.id.summary);

		// The summary is only checked when the row is created. An empty summary is hidden with
		// GONE, so it takes no space.
		if (TextUtils.isEmpty(summaryView.getText())) {
			summaryView.setVisibility(View.GONE);
		} else {
			tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/adihdb__.ttf");
			summaryView.setTypeface(tf);
		}
	}
}
