/*
 * Converts between px and dp using the system display density. pxToDp rounds to the nearest int
 * (300 px at density 3.0 gives 100), while dpToPx adds 0.5 and returns the float without
 * truncating it.
 */
package com.belrevex.us.util;

import android.content.res.Resources;

public class DensityUtil {
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(int pxValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		LogUtil.errorFormat(DensityUtil.class, "显示手机DP转换值:%s", scale);
		return (int) (pxValue / scale + 0.5f);
	}

	public static float dpToPx(float dp) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		LogUtil.errorFormat(DensityUtil.class, "显示手机DP转换值:%s", scale);
		return (dp * scale + 0.5f);
	}
}
