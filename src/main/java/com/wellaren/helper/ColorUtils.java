/*
 * Weights the RGB channels; e.g. #FFEB3B gives 76.2 + 137.9 + 6.7 = 220.9, above 128, so black.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

	/** White or black, whichever reads better on the given colour. */
	public static int getContrastColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance > 128 ? Color.BLACK : Color.WHITE;
	}
}
