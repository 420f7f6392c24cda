/*
 * Picks a typeface for a TextView from its XML attributes and applies it, after turning on the
 * subpixel and linear text paint flags. A font family of exactly "adineue" selects the ADINEUE
 * asset; otherwise a bold textStyle selects the bold asset, and anything else, including null
 * attributes, selects the regular one. Returns false when the provider returns no typeface,
 * leaving the view's current typeface in place.
 */
package com.lorvidex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvidex.ui.R;
import com.lorvidex.ui.widget.typeface.TypefaceProvider;
import com.lorvidex.ui.widget.typeface.TypefaceProviderFactory;

/**
 * Common setup logic for all widgets that handles fonts
 */
public class FontWidgetCommonLogic {

  private static final String TYPEFACE_REGULAR = "adihaus-regular.ttf";
  private static final String TYPEFACE_BOLD = "adihaus-bold.ttf";
	private static final String ADINEUE_BOLD_WEBFONT_TTF = "adineue-bold-webfont.ttf";

  /**
   * Created lazily on first use and then shared by all calls, so the context of the first caller
   * is the one that builds it.
   */
  private static TypefaceProvider sTypefaceProvider;

  public static boolean setFont(Context ctx, AttributeSet attrs, TextView tv) {
    boolean result = true;
    Typeface font = null;

    tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
    if (attrs != null) {
      // read style attributes
      int[] set = { android.R.attr.textStyle };
      TypedArray config = ctx.getTheme().obtainStyledAttributes(attrs, set, 0, 0);
      int textStyle = 0;
      try {
        // textStyle is a flag value and only an exact BOLD matches below, so bold|italic (1 | 2 =
        // 3) falls through to the regular asset.
        textStyle = config.getInt(0, 0);
      } finally {
        config.recycle();
      }

			TypedArray adidasTextviewstyleConfig = ctx.getTheme().obtainStyledAttributes(
						attrs, R.styleable.AdidasTextView, 0, 0);
			String fontfamily = null;
			try {
				// index 1: font family
				fontfamily = adidasTextviewstyleConfig.getString(1);
			} finally {
				adidasTextviewstyleConfig.recycle();
			}

			// The font family check comes first, so "adineue" wins over any textStyle.
			if(fontfamily != null && fontfamily.equals("adineue")){
				font = getTypefaceProvider(ctx).getByName(ADINEUE_BOLD_WEBFONT_TTF);
			} else {
				if (textStyle == Typeface.BOLD)
					font = getTypefaceProvider(ctx).getByName(TYPEFACE_BOLD);
				else
					font = getTypefaceProvider(ctx).getByName(TYPEFACE_REGULAR);
			}
    } else {
      font = getTypefaceProvider(ctx).getByName(TYPEFACE_REGULAR);
    }

    if (font != null)
      tv.setTypeface(font);
    else
      result = false;

    return result;
  }

  private static TypefaceProvider getTypefaceProvider(Context context) {
    if (sTypefaceProvider == null) {
      sTypefaceProvider = TypefaceProviderFactory.getTypefaceProvider(context);
    }

    return sTypefaceProvider;
  }
}
