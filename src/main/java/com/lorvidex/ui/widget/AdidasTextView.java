/*
 * Extends TextView so that each instance inflated with attributes gets the font chosen by
 * FontWidgetCommonLogic and a link style taken from its AdidasTextView attributes; the
 * single-argument constructor skips both steps.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lorvidex.ui.R;

/**
 * TextView that allow us to use custom typefaces. It uses the constants
 * defined inside FontWidgetCommonLogic
 *
 */
public class AdidasTextView extends TextView {

	public AdidasTextView(Context context) {
		super(context);
	}

	public AdidasTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!this.isInEditMode()) {
			FontWidgetCommonLogic.setFont(context, attrs, this);
		}
		setLinkColors(context, attrs);
	}

	public AdidasTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!this.isInEditMode()) {
			FontWidgetCommonLogic.setFont(context, attrs, this);
		}
		setLinkColors(context, attrs);
	}

	/**
	 * With the link flag set, the current text is wrapped in an underline span over its full
	 * length; otherwise, and when attrs is null, link colours come from the link_selector colour
	 * state list. The span covers only the text present when this runs, so a later setText drops
	 * it.
	 */
	public void setLinkColors(Context ctx, AttributeSet attrs) {
		boolean isLink = false;
		// read style attributes
		if(attrs != null) {
			TypedArray config = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.AdidasTextView, 0, 0);
			try {
				// index 0: link flag
				isLink = config.getBoolean(0, false);
			} finally {
				config.recycle();
			}
			if (isLink) {
				SpannableString content = new SpannableString(getText());
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				setText(content);
			} else {
				setLinkTextColor(getResources().getColorStateList(R.color.link_selector));
			}
		} else {
			setLinkTextColor(getResources().getColorStateList(R.color.link_selector));
		}
	}

	public void setText(String text) {
		super.setText(text);
	}

	/**
	 * Shorthand for setVisibility; gone also frees the view's layout space, unlike INVISIBLE.
	 */
	public void visible() {
		this.setVisibility(View.VISIBLE);
	}

	public void gone() {
		this.setVisibility(View.GONE);
	}
}
