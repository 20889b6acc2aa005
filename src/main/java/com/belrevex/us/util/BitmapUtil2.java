package com.belrevex.us.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image size and size-bounded decoding for picture files.
 */
public class BitmapUtil2 {

	/**
	 * The picture's size in pixels as "WxH", read from the file's bounds only, e.g. "4000x3000".
	 */
	public static String getFileSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth + "x" + options.outHeight;
	}

	public static String readFileSize(String path) {
		return getFileSize(path);
	}

	/**
	 * Decodes with a power-of-two sample size so that both sides stay near reqSize or above.
	 * Returns null if the file can't be decoded.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = BitmapUtil.computePowerOfTwoSampleSize(options, reqSize, reqSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes the picture with its longer side at most maxSide, keeping the aspect ratio. Returns
	 * null if the file can't be decoded.
	 */
	public static Bitmap decodeScaledBitmap(String path, int maxSide) {
		Bitmap sampled = decodeSampledBitmap(path, maxSide);
		if (sampled == null) {
			return null;
		}
		int longer = Math.max(sampled.getWidth(), sampled.getHeight());
		if (longer <= maxSide) {
			return sampled;
		}
		float scale = maxSide / (float) longer;
		Bitmap scaled = Bitmap.createScaledBitmap(sampled, Math.round(sampled.getWidth() * scale),
				Math.round(sampled.getHeight() * scale), true);
		if (scaled != sampled) {
			sampled.recycle();
		}
		return scaled;
	}
}
