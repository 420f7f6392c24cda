/*
 * Button that reads two boolean styleable attributes, uppercase text and trailing arrow, and
 * applies them after the shared custom font. The constructors run setCaps before setArrow. The
 * order matters: setCaps rebuilds the text from a plain string, so running it afterwards would
 * drop the arrow's image span. Font loading is skipped in the layout editor, but both attribute
 * steps still run there.
 */
package com.lorvidex.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorvidex.ui.R;
import com.lorvidex.ui.ThemePreferences;

public class AdidasButton extends Button {

	public AdidasButton(Context context) {
		super(context);
	}

	public AdidasButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			FontWidgetCommonLogic.setFont(context, attrs, this);
		}
		setCaps(context, attrs);
		setArrow(context, attrs);
	}

	public AdidasButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()){
			FontWidgetCommonLogic.setFont(context, attrs, this);
		}
		setCaps(context, attrs);
		setArrow(context, attrs);
	}
	
	@SuppressLint("InlinedApi")
	public void setArrow(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
	  		  attrs,
	  		  R.styleable.AdidasButton,
	  		  0,0);
	  
	  boolean arrow;

	  try {
		  // Index 1 of R.styleable.AdidasButton is the arrow flag; it defaults to false.
		  arrow = a.getBoolean(1,false);
	  } finally {
		  a.recycle();
	  }
	  if (arrow) {
		Drawable d = getResources().getDrawable(R.drawable.ic_arrow_right_white);
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The white arrow is kept unless the preferred theme, falling back to the manifest's
			// application theme, is BrandTheme_Light. It is also kept if the package lookup
			// throws.
			int theme = ThemePreferences.getPreferredTheme(context, pi.applicationInfo.theme);
			if(theme == R.style.BrandTheme_Light)
				d = getResources().getDrawable(R.drawable.ic_arrow_right_black);
		} catch (Exception e) {
			e.printStackTrace();
		}
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	    // Four spaces are appended, and the span covers only the last one, so the icon replaces
	    // that space while three spaces separate it from the label.
	    SpannableString ss = new SpannableString(this.getText()+"    ");
	    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
	    ss.setSpan(span, ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    this.setText(ss);
	  }
	}
	
	@SuppressLint("InlinedApi")
	public void setCaps(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(
	  		  attrs,
	  		  R.styleable.AdidasButton,
	  		  0,0);
	  
	  boolean caps;

	  try {
		  // Index 0 is the caps flag. Uppercasing uses the default locale and keeps no existing
		  // spans.
		  caps = a.getBoolean(0,false);
	  } finally {
		  a.recycle();
	  }
	  
	  if (caps) {
		 SpannableString ss = new SpannableString(this.getText().toString().toUpperCase());
		 this.setText(ss);
	  }
	}	
	
}
