/*
 * Static helpers that save bitmaps as size-capped JPEG files under external storage, report
 * whether a network is active, and make square center-cropped thumbnails. The WeChat share code
 * uses cropCenter for its 150-pixel thumbnails. The two save methods differ only in their target
 * folder.
 */
package com.belrevex.us.upload.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Utils {

	/**
	 * Writes <external>/us/us/<picName>.jpg. mkdir creates only the last folder, so the us parent
	 * must already exist.
	 */
	public static void saveImageToUsSubdir(Bitmap bitmap, String picName) {
		String dir = Environment.getExternalStorageDirectory() + "/us/us/";
		File file = null;
		FileOutputStream fos = null;
		File dirfile = new File(dir);
		// Inside us/us dir, to store the image files
		if (!dirfile.exists())
			dirfile.mkdir();
		// An existing file with this name is overwritten.
		final String filePath = dir + picName + ".jpg";
		file = new File(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Starts at quality 100 and lowers it by 10 until the result is at most 200 KB by integer
		// division.
		while (baos.toByteArray().length / 1024 > 200) { // 判断如果图片大于200kb,更改options acc to the length
														// of picture.
			baos.reset();
			options -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

		}
		// Write failures are only printed; the caller gets no signal.
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}

	}
	/**
	 * Same as saveImageToUsSubdir, but writes to <external>/us/.
	 */
	public static void saveImageToUsDir(Bitmap bitmap, String picName) {
		String dir = Environment.getExternalStorageDirectory() + "/us/";
		File file = null;
		FileOutputStream fos = null;
		File dirfile = new File(dir);// Inside us folder.
		if (!dirfile.exists())
			dirfile.mkdir();
		final String filePath = dir + picName + ".jpg";
		file = new File(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > 200) { // 判断如果图片大于200kb,更改options acc to the length
														// of picture.
			baos.reset();
			options -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

		}
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}

	}

	/**
	 * A null stream is ignored, and close errors are printed rather than thrown.
	 */
	private static void closeQuietly(FileOutputStream fos) {
		if (fos == null)
			return;
		try {
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives false.
		if (ni != null)
			return cm.getActiveNetworkInfo().isAvailable();
		else
			return false;
	}

	/**
	 * The result is always width by width; height only shifts the vertical offset. Returns null
	 * for a null bitmap, a width of 0 or less, or a failed scale or crop.
	 */
	public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// too small to crop, keep the original
		if (w <= width || h <= width) {
			return bitmap;
		}
		// scale so the shorter side equals width, keeping the aspect ratio
		int longSide = Math.max(w, h) * width / Math.min(w, h);
		int scaledW = w > h ? longSide : width;
		int scaledH = w > h ? width : longSide;
		Bitmap scaled;
		try {
			scaled = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);
		} catch (Exception e) {
			return null;
		}
		// In that example x = (225-150)/2 = 37 and, with height 150, y = 0.
		int x = (scaledW - width) / 2;
		int y = (scaledH - height) / 2;
		Bitmap tmpBitmap = null;
		try {
			tmpBitmap = Bitmap.createBitmap(scaled, x, y, width, width);
			scaled.recycle();
		} catch (Exception e) {
			return null;
		}
		return tmpBitmap;
	}
}
