package com.belrevex.util.emoji.view;

import android.content.Context;

/**
 * Sizes for the chat panel: the panel spans the screen; dp to px rounded to the nearest pixel.
 */
public class DisplayUtils {

	public static int getPanelWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getPanelHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
