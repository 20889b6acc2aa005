/*
 * Static helpers that parse "WIDTHxHEIGHT" size strings into integers and read the pixel size and
 * density of an Activity's default display.
 */
package com.belrevex.us.upload.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.belrevex.us.util.LogUtil2;

/**
 * 图片尺寸与屏幕工具类
 */
public class ScreenUtils {

	/**
	 * Drops the last four characters and appends "_150x.jpg", so "p/a.jpg" becomes "p/a_150x.jpg".
	 * A url shorter than four characters throws NegativeArraySizeException.
	 */
	public static String thumbnailUrl(String url) {
		char[] chs = url.toCharArray();
		char[] r = new char[chs.length - 4];
		for (int i = 0; i < r.length; i++) {
			r[i] = chs[i];
		}
		return String.valueOf(r) + "_150x.jpg";
	}

	/**
	 * 根据size字符串获取图片宽度。size字符串：“intxint” 例如：“640x480”
	 *
	 * @param size
	 *          格式为"intxint"的字符串。
	 */
	public static int getWidthFromSize(String size, int dpi) {
		char[] s = size.toCharArray();

		int wh;
		// Scans to the first 'x'. A string without one runs past the end and throws
		// ArrayIndexOutOfBoundsException, and non-digit parts make Integer.valueOf throw
		// NumberFormatException; the other size methods parse the same way.
		for (wh = 0; s[wh] != 'x'; wh++) {
		}
		String width = String.valueOf(s, 0, wh);
		String height = String
				.valueOf(s, wh + 1, s.length - wh - 1);

		int w = Integer.valueOf(width);
		int scaledWidth = w * 95 * dpi / Integer.valueOf(height) / 160;

		// Returns the unscaled width, so "640x480" gives 640 whatever dpi is.
		return w;
	}

	/**
	 * 根据size字符串获取图片高度。size字符串：“intxint” 例如：“640x480”
	 * 
	 * @param size
	 *          格式为"intxint"的字符串。
	 */
	public static int getHeightFromSize(String size, int dpi) {
		char[] s = size.toCharArray();

		int wh;
		for (wh = 0; s[wh] != 'x'; wh++) {
		}
		String width = String.valueOf(s, 0, wh);
		String height = String
				.valueOf(s, wh + 1, s.length - wh - 1);

		int w = Integer.valueOf(width);
		int h = Integer.valueOf(height);
		int scaledWidth = w * 95 * dpi / h / 160;

		// Returns the raw height, such as 480 for "640x480"; dpi has no effect on the result.
		return h;
	}

	/**
	 * 根据size字符串计算压缩后的整数值
	 * 
	 * @param size
	 *          格式为"intxint"的字符串。
	 */
	public static int calcScaledSize(String size, int dpi) {
		char[] s = size.toCharArray();

		int wh;
		for (wh = 0; s[wh] != 'x'; wh++) {
		}
		String width = String.valueOf(s, 0, wh);
		String height = String
				.valueOf(s, wh + 1, s.length - wh - 1);

		int w = Integer.valueOf(width);

		// Integer math, left to right: "640x480" at dpi 320 gives 640*120=76800, then
		// *320=24576000, /480=51200, /160=320. A height of 0 throws ArithmeticException, and a
		// large width or dpi can overflow int.
		int scaledHeight = w * 120 * dpi / Integer.valueOf(height) / 160;

		return scaledHeight;
	}

	/**
	 * 获取屏幕的dpi。
	 */
	public static int getDensityDpi(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LogUtil2.debug("widthping==", dm.widthPixels + "   " + dm.heightPixels);
		float density = dm.density;
		int densityDPI = dm.densityDpi;

		return densityDPI;
	}

	public static int getScreenRatio(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density;
		int densityDPI = dm.densityDpi;

		// Width as a truncated percentage of height: 1080x1920 gives 108000/1920 = 56.
		return width * 100 / height;
	}
	
	public static int getScreenWidth(Activity act){
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Activity act){
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
