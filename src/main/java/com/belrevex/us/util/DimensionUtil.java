/*
 * Converts dp to pixels by multiplying by the display density of MyApp.context and truncating, so
 * 45dp at density 2.75 gives 123; both methods compute the same value.
 */
package com.belrevex.us.util;

import com.belrevex.us.app.MyApp;

public class DimensionUtil {
    /**
     * 单位dip转换为px
     */
    public static int dpToPx(int dip) {
        return (int) (dip * MyApp.context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(int dip) {
        return (int) (dip * MyApp.context.getResources().getDisplayMetrics().density);
    }
}
