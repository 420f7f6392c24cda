/*
 * Preference row with an optional icon from an XML attribute, drawn to the left of its title,
 * which gets an asset font. The constructor reads the icon and picks the layout, onCreateView
 * styles each new row, and onBindView attaches the icon on every bind.
 */
package syvavo.adidas.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syvavo.adidas.R;

public class AdidasPreferenceWithIcon extends Preference {
	private View view;
	Drawable icon_drawable;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public AdidasPreferenceWithIcon(Context context) {
		// Without attributes, no icon is read and the default layout stays.
		super(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdidasPreferenceWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read attributes
		if (attrs != null) {
			// The icon is the styleable's first attribute and stays null when it is not given.
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.adidasPreferenceWithIcon, 0, 0);

			// Read icon drawable
			icon_drawable = typedArray.getDrawable(0);

			// Free resources for reuse
			typedArray.recycle();
		}
		// Use the custom defined layout
		setLayoutResource(R.layout.adidas_preference_withicon);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		super.onCreateView(parent);
		View rootView = super.onCreateView(parent);

		this.view = rootView;
		setFonts();
		return rootView;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView text = (TextView) view.findViewById(android.R.id.title);
		// Without an icon, the title's compound drawables are left as the layout defines them.
		if (icon_drawable != null) {
			text.setCompoundDrawablesWithIntrinsicBounds(icon_drawable, null,
					null, null);
		}
	}

	private void setFonts() {
		TextView textView = (TextView) view.findViewById(android.R.id.title);
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/adihdb__.ttf");
		textView.setTypeface(tf);

	}
}
