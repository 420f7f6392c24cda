/*
 * Converts dp to pixels and back by the display density, rounded: 10 dip at density 1.5 is 15 px.
 */
package com.lorvidex.ui.util;

import android.content.Context;

public class PixelUtil {

	public static int fromDipToPixel(Context context, int dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	public static int fromPixelToDip(Context context, int pixel) {
		return Math.round(pixel / context.getResources().getDisplayMetrics().density);
	}
}
