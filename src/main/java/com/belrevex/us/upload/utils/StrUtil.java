/*
 * Static helpers that turn a picture URL into its thumbnail form, split "WIDTHxHEIGHT" size
 * strings into numbers, and read pixel and density figures from an activity's default display.
 */
package com.belrevex.us.upload.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class StrUtil {
	
	/**
	 * Drops the last four characters and appends "_150x.jpg", so "a/b.png" becomes "a/b_150x.jpg".
	 * A URL shorter than four characters throws NegativeArraySizeException.
	 */
	public static String toThumbnailUrl(String url) {
		char tmpList[] = url.toCharArray();

		int slen = tmpList.length;
		char resultList[] = new char[slen - 4];

		for (int i = 0; i < slen - 4; ++i) {
			resultList[i] = tmpList[i];
		}

		return String.valueOf(resultList) + "_150x.jpg";
	}
	
	/**
	 * Splits at the first 'x' and returns the number before it, so "640x480" gives 640. A string
	 * without 'x' runs past the array and throws; non-digit parts throw NumberFormatException.
	 */
	public static int getWidthForScale(String lpSize,int accuracyF) {
		char tmpList[] = lpSize.toCharArray();

		int index = 0;
		while (tmpList[index] != 'x') ++index;
		char R1[] = new char[index];
		char R2[] = new char[tmpList.length - index - 1];
		for (int i = 0; i < index; ++i) {
			R1[i] = tmpList[i];
		}

		for (int i = index + 1, j = 0; i < tmpList.length; ++i, ++j) {
			R2[j] = tmpList[i];
		}
		
		int result1 = Integer.valueOf(String.valueOf(R1));
		int result2 = Integer.valueOf(String.valueOf(R2));
		
		int width = result1 * 95 * accuracyF/result2/160;

		return result1;
	}
	
	/**
	 * Same parsing, but returns the number after the 'x': "640x480" gives 480. The result does not
	 * depend on accuracyF.
	 */
	public static int getHeightForScale(String lpSize,int accuracyF) {
		char tmpList[] = lpSize.toCharArray();

		int index = 0;
		while (tmpList[index] != 'x') ++index;
		char R1[] = new char[index];
		char R2[] = new char[tmpList.length - index - 1];
		for (int i = 0; i < index; ++i) {
			R1[i] = tmpList[i];
		}

		for (int i = index + 1, j = 0; i < tmpList.length; ++i, ++j) {
			R2[j] = tmpList[i];
		}
		
		int result1 = Integer.valueOf(String.valueOf(R1));
		int result2 = Integer.valueOf(String.valueOf(R2));
		
		int width = result1 * 95 * accuracyF/result2/160;

		return result2;
		
	}
		
	
	
	
	/**
	 * Integer arithmetic from left to right, width*120*accuracyF/height/160. With "640x480" and
	 * 320: 640*120*320 = 24576000, /480 = 51200, /160 = 320. A height of 0 throws
	 * ArithmeticException.
	 */
	public static int getRatioWidth(String lpSize,int accuracyF){
		char tmpList[] = lpSize.toCharArray();

		int index = 0;
		while (tmpList[index] != 'x') ++index;
		char R1[] = new char[index];
		char R2[] = new char[tmpList.length - index - 1];
		for (int i = 0; i < index; ++i) {
			R1[i] = tmpList[i];
		}

		for (int i = index + 1, j = 0; i < tmpList.length; ++i, ++j) {
			R2[j] = tmpList[i];
		}
		
		int result1 = Integer.valueOf(String.valueOf(R1));
		int result2 = Integer.valueOf(String.valueOf(R2));
		
		int width = result1 * 120 * accuracyF/result2/160;
		return width;
		
	}
	
	/**
	 * Returns densityDpi and logs the display's pixel width and height.
	 */
	public static int getDensityDpi(Activity mActivity) {
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d("widthping==", dm.widthPixels + "   " + dm.heightPixels);
		float density = dm.density;
		return dm.densityDpi;
		
	}
	
	/**
	 * The width as a percentage of the height, truncated: 1080x1920 gives 108000/1920 = 56.
	 */
	public static int getWidthHeightPercent(Activity mActivity){
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density;
		int dpi = dm.densityDpi;
		
		int percent = width*100/height;
		return percent;
	}
	
	public static int getScreenWidth(Activity mActivity) {
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		return dm.widthPixels;
		
	}
	
	public static int getScreenHeight(Activity mActivity) {
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		return dm.heightPixels;
		
	}
}
