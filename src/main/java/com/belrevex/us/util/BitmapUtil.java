/*
 * Decodes, downsamples, rotates, crops and JPEG-encodes images from files, raw resources, byte
 * arrays or streams, and pulls frames and frame times out of videos. File paths usually go through
 * a two-pass decode: first bounds only, then pixels at a sample size from one of three
 * calculators. applyExifRotation then turns the bitmap upright, and the result feeds
 * compressToBytes or the size-string helpers. The "{w,h}" and "wxh" strings those helpers produce
 * are the formats applySizeFromString and parseImageSizeDp read back. Several methods recycle
 * bitmaps they are given, so callers must keep only the returned bitmap. The last two methods scan
 * the media store for the newest photo in a folder whose name ends in "Camera".
 */
package com.belrevex.us.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.Logs.DebugLog;
import com.belrevex.us.util.Logs.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";
	/**
	 * Bounds in dp for the boxes built by applySizeFromString and parseImageSizeDp: the long side
	 * becomes SIZE_LARGE and the short side is raised to at least SIZE_SMALL.
	 */
	private static final int SIZE_SMALL = 60;
	private static final int SIZE_LARGE = 150;

	/**
	 * Pixel target the file decoders sample down towards; DISPLAY_MAX_SIZE is the threshold
	 * computeSampleSizeByRatio compares the shorter side against.
	 */
	private static final int DECODE_MAX_SIZE = 640;
	private static final int DISPLAY_MAX_SIZE = 640;

	/**
	 * Byte ceiling (470,000) for compressToBytes; it is public and not final, so a change applies
	 * to every later call.
	 */
	public static int MAX_COMPRESS_BYTES = 1 * 470 * 1000;

	/**
	 * Turns on a high-quality drawing cache and copies it with createBitmap, so the copy stays
	 * valid after the cache is turned off again.
	 */
	public static Bitmap captureView(ImageView view, boolean recyle) {
		// get the view snapshot
		view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		view.setDrawingCacheEnabled(true);

		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

		view.setDrawingCacheEnabled(false);

		return bitmap;
	}

	/**
	 * Re-encodes as JPEG, lowering quality until the output fits MAX_COMPRESS_BYTES or quality
	 * runs out, and returns the last encoding. A null bitmap yields an empty array. With
	 * isRecyleSource set, the input is recycled after encoding.
	 */
	public static byte[] compressToBytes(Bitmap bitmap, boolean isRecyleSource) {
		Bitmap temp = bitmap;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		if (bitmap != null) {
			// The quality == 100 term forces one pass at full quality. After that the loop
			// continues only while the output is over the limit and quality is still positive, so
			// at low quality the result can stay above the limit.
			while (quality == 100 || output.toByteArray().length > MAX_COMPRESS_BYTES && quality > 0) {
				DebugLog.debug("-output.toByteArray().length--" + quality + "------" + output.toByteArray().length);
				output.reset(); // Resets the output stream to be empty
				temp.compress(Bitmap.CompressFormat.JPEG, quality, output);

				// A large overshoot steps quality down by 10 and a near miss by 3. At 100, a
				// 600,000-byte result is 130,000 over, so quality drops to 90. A pass giving
				// 470,800 bytes is 800 over, so quality drops by 3 and it encodes again.
				if ((output.toByteArray().length - MAX_COMPRESS_BYTES) > 1000) {
					quality = quality - 10;
				} else {
					quality = quality - 3;
				}
			}
			if (isRecyleSource) {
				bitmap.recycle();
			}
		}

		byte[] imageBytes = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageBytes;
	}

	/**
	 * Same quality search as compressToBytes, with a fixed 32,000-byte ceiling in place of
	 * MAX_COMPRESS_BYTES.
	 */
	public static byte[] compressToBytes32k(Bitmap bitmap, boolean isRecyleSource) {
		Bitmap temp = bitmap;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		if (bitmap != null) {
			int limitBytes = 32 * 1000;
			while (quality == 100 || output.toByteArray().length > limitBytes && quality > 0) {
				DebugLog.debug("-output.bmpToByteArray32().length--" + quality + "------" + output.toByteArray().length);
				output.reset(); // Resets the output stream to be empty
				temp.compress(Bitmap.CompressFormat.JPEG, quality, output);

				if ((output.toByteArray().length - limitBytes) > 1000) {
					quality = quality - 10;
				} else {
					quality = quality - 3;
				}
			}
			if (isRecyleSource) {
				bitmap.recycle();
			}
		}

		byte[] imageBytes = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageBytes;
	}

	/**
	 * Single JPEG encode at the given quality with no size search; null input gives an empty
	 * array.
	 */
	public static byte[] compressToBytesAtQuality(Bitmap bitmap, int quality, boolean isRecyleSource) {
		Bitmap temp = bitmap;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (bitmap != null) {
			temp.compress(Bitmap.CompressFormat.JPEG, quality, output);

			if (isRecyleSource) {
				bitmap.recycle();
			}
		}

		byte[] imageBytes = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageBytes;
	}

	/**
	 * RGB_565 uses two bytes per pixel and drops alpha.
	 */
	public static Bitmap loadRawBitmap(Context context, int id) {
		return decodeRawResource(context, id, Bitmap.Config.RGB_565);
	}

	public static BitmapDrawable loadRawDrawable(Context context, int id, Bitmap.Config config) {
		return new BitmapDrawable(decodeRawResource(context, id, config));
	}

	/**
	 * Decodes a raw resource with the given pixel config; the finally block closes the stream even
	 * when decoding throws.
	 */
	public static Bitmap decodeRawResource(Context ctx, int idx, Bitmap.Config config) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		InputStream in = ctx.getResources().openRawResource(idx);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the config and sharing flags on the caller's options object, so fields such as
	 * inSampleSize are kept but any preferred config set by the caller is not.
	 */
	public static Bitmap decodeBytesWithOptions(byte[] data, BitmapFactory.Options options) {
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Leaves the stream open; closing it is the caller's job.
	 */
	public static Bitmap decodeStream(InputStream in) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return BitmapFactory.decodeStream(in, null, options);

	}

	public static Bitmap decodeBytes(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes near 640 px through decodeScaledFile, without EXIF rotation.
	 */
	public static Bitmap loadScaledBitmap(String fileName) {
		return decodeScaledFile(fileName, DECODE_MAX_SIZE, DECODE_MAX_SIZE);
	}

	/**
	 * Decodes and rotates the file, then formats its upright size as "{w,h}"; a file that cannot
	 * be decoded gives "{100,100}". The reported size is that of the downsampled bitmap, not the
	 * file's original pixel size.
	 */
	public static String getBraceSizeString(String filepath) {
		String size = "{100,100}";
		Bitmap bitmap = applyExifRotation(filepath, decodeScaledFile(filepath, DECODE_MAX_SIZE, DECODE_MAX_SIZE));
		if (bitmap != null) {
			int bitWidth = bitmap.getWidth();
			int bitHeight = bitmap.getHeight();
			size = String.format("{%d,%d}", bitWidth, bitHeight);
		} else {
			size = String.format("{%d,%d}", 100, 100);
		}

		return size;
	}

	/**
	 * Same as getBraceSizeString, using the "wxh" format.
	 */
	public static String getSizeString(String filepath) {
		String size = "100x100";
		Bitmap bitmap = applyExifRotation(filepath, decodeScaledFile(filepath, DECODE_MAX_SIZE, DECODE_MAX_SIZE));
		if (bitmap != null) {
			int bitWidth = bitmap.getWidth();
			int bitHeight = bitmap.getHeight();
			size = String.format("%dx%d", bitWidth, bitHeight);
		} else {
			size = String.format("%dx%d", 100, 100);
		}
		return size;
	}

	/**
	 * Formats an in-memory bitmap's size as "wxh", falling back to 100x100 for null.
	 */
	public static String getBitmapSizeString(Bitmap bitmap) {
		String size = "100x100";
		int bitWidth = 100;
		int bitHeight = 100;
		if (bitmap != null) {
			bitWidth = bitmap.getWidth();
			bitHeight = bitmap.getHeight();
		}
		size = String.format("%dx%d", bitWidth, bitHeight);

		return size;
	}

	/***
	 * 只提供图片采样
	 * */
	public static Bitmap decodeSampledFile(String fileName) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
		// pass decodes at the power-of-two sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);

		int reqWidth = DECODE_MAX_SIZE;
		int reqHeight = DECODE_MAX_SIZE;
		// Calculate inSampleSize
		options.inSampleSize = BitmapUtil.computePowerOfTwoSampleSize(options, reqWidth, reqHeight);

		LogUtil2.error("MC", "calculateInSampleSize : " + options.inSampleSize);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);

		return bitmap;
	}

	public static Bitmap decodeScaledFile(String fileName, float reqWidth, float reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);

		// the requested size is always replaced by the fixed decode size
		reqWidth = DECODE_MAX_SIZE;
		reqHeight = DECODE_MAX_SIZE;
		// The sample size rounds the shorter side's ratio to 640; see computeSampleSizeByFloat.
		options.inSampleSize = BitmapUtil.computeSampleSizeByFloat(options, reqWidth, reqHeight);

		LogUtil2.error("MC", "calculateInSampleSize : " + options.inSampleSize);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);

		return bitmap;
	}

	/**
	 * Only the shorter side decides, and only when it exceeds 640: the rounded ratio is multiplied
	 * by 1.5 and rounded again. A 3000x4000 image gives round(4.6875)=5, then 5*1.5=7.5, rounded
	 * to 8; 1000x1000 gives 2*1.5=3. Otherwise the result is 1.
	 */
	public static int computeSampleSizeByRatio(final BitmapFactory.Options options) {
		int scale = 1;
		if ((options.outHeight <= options.outWidth) && (options.outHeight > DISPLAY_MAX_SIZE)) {
			scale = (int) Math.round(Math.round(options.outHeight / ((float) DISPLAY_MAX_SIZE)) * 1.5d);
			LogUtil2.error("MC", "height : " + options.outHeight);

		} else if ((options.outWidth < options.outHeight) && (options.outWidth > DISPLAY_MAX_SIZE)) {
			scale = (int) Math.round(Math.round(options.outWidth / ((float) DISPLAY_MAX_SIZE)) * 1.5d);
			LogUtil2.error("MC", "width : " + options.outWidth);
		}
		return scale;
	}

	/**
	 * Divides each side by its bound, rounds, and keeps the result for the shorter side (width for
	 * squares). For 4000x3000 against 640, width gives round(6.25)=6 and height round(4.6875)=5;
	 * since width > height the answer is 5. Images within both bounds get 1.
	 */
	public static int computeSampleSizeByFloat(final BitmapFactory.Options options, final float minWidth, final float minHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;

		int sampleSize = 1;
		if (height > minHeight || width > minWidth) {

			final int widthSize = Math.round((float) width / minWidth);
			final int heightSize = Math.round((float) height / minHeight);

			sampleSize = width > height ? heightSize : widthSize;

		}
		return sampleSize;

	}

	/**
	 * Doubles the sample size while both halved sides, divided by it, still exceed the bounds. For
	 * 4000x3000 against 640, the halves 2000x1500 pass at 1 and 2 and fail at 4 (500), giving 4
	 * and a 1000x750 decode.
	 */
	public static int computePowerOfTwoSampleSize(BitmapFactory.Options options, int minWidth, int minHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;

		int sampleSize = 1;
		if (height > minHeight || width > minWidth) {
			// sample size stays a power of 2
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / sampleSize) > minHeight && (halfWidth / sampleSize) > minWidth) {
				sampleSize *= 2;
			}
		}

		return sampleSize;
	}

	/**
	 * Samples by the shorter-side ratio, centre-crops to firstDimen x secondDimen and recycles the
	 * full decode, then applies EXIF rotation. For 90 or 270 degree photos the returned width and
	 * height are therefore swapped.
	 */
	public static Bitmap loadThumbnail(String path, int firstDimen, int secondDimen) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// This pass returns no bitmap; it only fills the options with the image bounds.
		Bitmap b = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = computeSampleSizeByRatio(options);

		b = BitmapFactory.decodeFile(path, options);
		b = ThumbnailUtils.extractThumbnail(b, firstDimen, secondDimen, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return applyExifRotation(path, b);
	}

	/**
	 * An empty path returns null; otherwise the platform video thumbnail of the given kind is
	 * centre-cropped to width x height, and the uncropped frame is recycled.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = null;
		if (!StringUtil.isEmpty(videoPath)) {
			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			if (bitmap != null) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		}
		return bitmap;
	}

	/**
	 * Only the three pure rotation orientations map to degrees; a normal, missing, flipped or
	 * transposed tag and an unreadable file all give 0.
	 */
	public static int readExifRotation(String fileName) {
		int rotation = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(fileName);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}
	
	/**
	 * 压缩成Bytes
	 * 
	 * @param filePath
	 * @return
	 */
	public static byte[] getCompressedBytes(String filePath) {
		// Decodes near 640 px, turns the image upright, then JPEG-compresses it under
		// MAX_COMPRESS_BYTES, recycling the intermediate bitmap.
		return compressToBytes(applyExifRotation(filePath, decodeScaledFile(filePath, DECODE_MAX_SIZE, DECODE_MAX_SIZE)), true);
	}

	/**
	 * 获取正确显示的Bitmap
	 * 
	 * @param fileName
	 * @param bitmap
	 * @return
	 */
	public static Bitmap applyExifRotation(String fileName, Bitmap bitmap) {

		// A zero rotation returns the argument itself. Otherwise the bitmap is redrawn through a
		// rotation matrix with filtering, and the source is recycled whenever a new bitmap comes
		// back, so the caller must use only the return value.
		int rotation = BitmapUtil.readExifRotation(fileName);

		if (rotation != 0) {

			 Matrix matrix = new Matrix();
			 matrix.postRotate(rotation);

			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (bitmap != resizedBitmap) {
				LogUtil2.info(TAG, "resizedBitmap != bitmap");
				bitmap.recycle();
			}
			bitmap = resizedBitmap;
		}

		return bitmap;

	}

	/**
	 * Inline copy of decodeScaledFile followed by the applyExifRotation steps.
	 */
	public static Bitmap loadRotatedScaled(String fileName, float maxWidth, float maxHeight) {
		Bitmap bitmap = decodeScaledFile(fileName, maxWidth, maxHeight);

		int rotation = BitmapUtil.readExifRotation(fileName);

		if (rotation != 0) {
			 Matrix matrix = new Matrix();
			 matrix.postRotate(rotation);

			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			if (bitmap != resizedBitmap) {
				LogUtil2.info(TAG, "resizedBitmap != bitmap");
				bitmap.recycle();
			}
			return resizedBitmap;
		} else {
			return bitmap;
		}
	}

	/**
	 * Same rotation steps, applied to the power-of-two decode from decodeSampledFile.
	 */
	public static Bitmap loadRotatedBitmap(String fileName) {
		Bitmap bitmap = decodeSampledFile(fileName);

		int rotation = BitmapUtil.readExifRotation(fileName);

		if (rotation != 0) {
			 Matrix matrix = new Matrix();
			 matrix.postRotate(rotation);

			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (bitmap != resizedBitmap) {
				LogUtil2.info(TAG, "resizedBitmap != bitmap");
				bitmap.recycle();
			}
			return resizedBitmap;
		} else {

			return bitmap;
		}

	}

	/**
	 * 获取视频指定时间的缩略图
	 * 
	 * @param fileName
	 * @param maxWidth
	 * @param maxHeight
	 * @param time
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrameThumbnail(String fileName, int maxWidth, int maxHeight, long time) {
		// If a step throws, whatever frame was fetched so far, or null, is returned uncropped;
		// once created, the retriever is released on every path.
		Bitmap screenNail = null;

		boolean apiOverGinger = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1);
		if (apiOverGinger) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(fileName);
				// The time argument is in milliseconds and getFrameAtTime takes microseconds,
				// hence the factor 1000; OPTION_CLOSEST_SYNC picks the nearest sync frame rather
				// than the exact one.
				screenNail = retriever.getFrameAtTime(1000L * time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				return ThumbnailUtils.extractThumbnail(screenNail, maxWidth, maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			} catch (Exception e) {
				LogUtil2.debug(TAG, "Failed to getVideo Thumbnail AtTime:" + time, e);
			} finally {
				try {
					retriever.release();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Below API 10 no retriever is created, and the result comes from extractThumbnail on
			// null.
			screenNail = ThumbnailUtils.extractThumbnail(null, maxWidth, maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		return screenNail;
	}

	/**
	 * 获取截图
	 * 
	 * @param fileName
	 * @param time
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String fileName, long time) {
		// Same frame lookup as getVideoFrameThumbnail, but it returns the full-size frame; if
		// setup or lookup throws, it returns null.
		Bitmap screenNail = null;

		boolean apiOverGinger = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1);
		if (apiOverGinger) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(fileName);
				screenNail = retriever.getFrameAtTime(1000L * time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			} catch (Exception e) {
				LogUtil2.debug(TAG, "Failed to getVideo Thumbnail AtTime:" + time, e);
			} finally {
				try {
					retriever.release();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			screenNail = ThumbnailUtils.extractThumbnail(null, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		return screenNail;
	}

	/**
	 * Returns evenly spaced times in milliseconds starting at 0, at most one per whole second of
	 * video. A 10,500 ms video asked for 20 frames is capped to 10 with a gap of 1050, giving 0,
	 * 1050, up to 9450. A request for 0 frames, a non-positive duration or any exception,
	 * including a player that could not be created, returns null. Videos shorter than one second
	 * give an empty array.
	 */
	public static long[] extractVideoFrameTimes(Context context, String fileName, int numOfFrames) {
		long[] frameTimes = null;
		if (numOfFrames != 0) {
			Uri contentUri = Uri.parse(fileName);
			MediaPlayer player = MediaPlayer.create(context, contentUri);
			try {
				int videoDuration = player.getDuration();
				LogUtil2.debug(TAG, videoDuration + "");
				if (videoDuration > 0) {
					if ((videoDuration / 1000) <= numOfFrames) {
						numOfFrames = videoDuration / 1000;
					}
					frameTimes = new long[numOfFrames];
					long frameGapTime = 0;

					for (int i = 0; i < frameTimes.length; i++) {
						frameTimes[i] = frameGapTime;

						// The gap uses integer division, so any remainder of the duration is
						// dropped.
						frameGapTime += videoDuration / numOfFrames;
					}
				}
			} catch (Exception e) {
				LogUtil2.debug(TAG, "Failed to getFrames", e);
			} finally {
				// MediaPlayer.create returns null when the file can't be opened
				if (player != null) {
					player.release();
				}
			}
		}

		return frameTimes;
	}

	/**
	 * Parses "w,h", "wxh" or "w*h", with braces and spaces removed, and sets the params to a dp
	 * box scaled from that ratio, converted to px. When several separators appear the later checks
	 * win, and a string with none is treated as 120x150. Empty input leaves params unchanged.
	 */
	public static ViewGroup.LayoutParams applySizeFromString(Context context, ViewGroup.LayoutParams params, String scaleSize) {
		if (!StringUtil.isEmpty(scaleSize)) {
			int width = 0;
			int height = 0;

			String sizeInfo = scaleSize.replace("{", "").replace("}", "").replaceAll(" ", "").trim();
			String[] arr = new String[2];

			if (sizeInfo.contains(",")) {
				arr = sizeInfo.split("\\,");
			}
			if (sizeInfo.contains("x")) {
				arr = sizeInfo.split("x");
			}
			if (sizeInfo.contains("*")) {
				arr = sizeInfo.split("\\*");
			}
			if (arr[0] == null) {
				arr[0] = String.valueOf(120);
			}
			if (arr[1] == null) {
				arr[1] = String.valueOf(150);
			}
			int ow = Integer.valueOf(arr[0]);
			int oh = Integer.valueOf(arr[1]);
			// Landscape gets a width of 150 dp and a proportional height of at least 60. 800x600
			// gives 150x112; 1000x200 gives 150x30, which is raised to 150x60.
			if (ow > oh) {
				int w = 0;
				int h = 0;
				w = SIZE_LARGE;
				h = (int) (((oh * 1.0) / (ow * 1.0)) * 1.0 * w);
				if (h < SIZE_SMALL) {
					w = SIZE_LARGE;
					h = SIZE_SMALL;
				}
				width = w;
				height = h;
			} else if (ow < oh) {
				int w = 0;
				int h = 0;
				h = SIZE_LARGE;
				w = (int) (((ow * 1.0) / (oh * 1.0)) * 1.0 * h);
				if (w < SIZE_SMALL) {
					w = SIZE_SMALL;
				}
				width = w;
				height = h;
			} else {
				int w = 0;
				int h = 0;
				if (ow == oh) {
					w = 100;
					h = 100;
				}
				width = w;
				height = h;
			}

			LogUtil2.debug(TAG, "imagesize : w : " + width + " h : " + height);
			params.width = DisplayUtils.dpToPx(context, width);
			params.height = DisplayUtils.dpToPx(context, height);
		}
		return params;
	}

	/**
	 * Same parsing and sizing as applySizeFromString, but returns width and height as pixel counts
	 * in strings, converted through the application context; empty input gives null.
	 */
	public static String[] parseImageSizeDp(String scaleSize) {
		String[] imageSize = new String[2];
		if (StringUtil.isEmpty(scaleSize)) {
			imageSize = null;
		} else {
			int width = 0;
			int height = 0;

			String sizeInfo = scaleSize.replace("{", "").replace("}", "").replaceAll(" ", "").trim();
			String[] arr = new String[2];

			if (sizeInfo.contains(",")) {
				arr = sizeInfo.split("\\,");
			}
			if (sizeInfo.contains("x")) {
				arr = sizeInfo.split("x");
			}
			if (sizeInfo.contains("*")) {
				arr = sizeInfo.split("\\*");
			}
			if (arr[0] == null) {
				arr[0] = String.valueOf(120);
			}
			if (arr[1] == null) {
				arr[1] = String.valueOf(150);
			}
			int ow = Integer.valueOf(arr[0]);
			int oh = Integer.valueOf(arr[1]);
			if (ow > oh) {
				int w = 0;
				int h = 0;
				w = SIZE_LARGE;
				h = (int) (((oh * 1.0) / (ow * 1.0)) * 1.0 * w);
				if (h < SIZE_SMALL) {
					w = SIZE_LARGE;
					h = SIZE_SMALL;
				}
				width = w;
				height = h;
			} else if (ow < oh) {
				int w = 0;
				int h = 0;
				h = SIZE_LARGE;
				w = (int) (((ow * 1.0) / (oh * 1.0)) * 1.0 * h);
				if (w < SIZE_SMALL) {
					w = SIZE_SMALL;
				}
				width = w;
				height = h;
			} else {
				int w = 0;
				int h = 0;
				if (ow == oh) {
					w = 100;
					h = 100;
				}
				width = w;
				height = h;
			}

			LogUtil2.debug(TAG, "imagesize : w : " + width + " h : " + height);

			imageSize[0] = String.valueOf(DisplayUtils.dpToPx(MyApp.me, width));
			imageSize[1] = String.valueOf(DisplayUtils.dpToPx(MyApp.me, height));
		}
		return imageSize;
	}

	/**
	 * Scales so the shorter side equals length, then crops the centred square. 800x600 at 300
	 * scales to 400x300 and crops from left 50, top 0. Returns null for null input, length <= 0 or
	 * failure. Returns the input unchanged unless both sides exceed length. Only the intermediate
	 * scaled bitmap is recycled, and only when it is not the result.
	 */
	public static Bitmap cropCenterSquare(Bitmap bitmap, int length) {
		Bitmap desBitmap = null;
		if (bitmap == null || length <= 0) {
			return desBitmap;
		}

		int sbWidth = bitmap.getWidth();
		int sbHeight = bitmap.getHeight();
		if (sbWidth > length && sbHeight > length) {
			int resizeWidth;
			int resizeHeight;
			int longSide;

			// Integer arithmetic truncates: 1000x700 at 300 gives 1000*300/700 = 428.
			longSide = Math.max(sbWidth, sbHeight) * length / Math.min(sbWidth, sbHeight);
			// 等比例拉伸
			resizeWidth = sbWidth > sbHeight ? longSide : length;
			resizeHeight = sbWidth > sbHeight ? length : longSide;
			Bitmap scaledBitmap;
			try {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);
			} catch (Exception e) {
				bitmap = null;
				return bitmap;
			}

			// 裁剪居中矩形
			int mLeft = (resizeWidth - length) / 2;
			int mTop = (resizeHeight - length) / 2;
			try {
				bitmap = Bitmap.createBitmap(scaledBitmap, mLeft, mTop, length, length);
				// A square input scales to exactly length x length, and the crop then returns
				// scaledBitmap itself.
				if (bitmap != scaledBitmap) {
					scaledBitmap.recycle();
				}
			} catch (Exception e) {
				bitmap = null;
			}
		}

		return bitmap;
	}

	/**
	 * Scans JPEG images in external storage, most recently modified first, and returns the first
	 * path whose parent folder name ends in "Camera". No match and a null cursor both give "".
	 */
	public static String getLatestCameraPhotoPath(Context ctx) {
		final String[] IMAGE_PROJECTION = new String[] {
				Media._ID, Media.DISPLAY_NAME, Media.DATA, Media.SIZE
		};
		
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String filePath = "";
		Cursor cursor = ctx.getContentResolver().query(uri, IMAGE_PROJECTION, ImageColumns.MIME_TYPE + "=?", new String[] {
			"image/jpeg"
		}, Media.DATE_MODIFIED + " desc");
		ArrayList<String> cameraFiles = new ArrayList<String>();

		if (cursor != null) {

			// Places the cursor before the first row so the moveToNext loop starts at row 0.
			cursor.moveToPosition(-1);
			/** 查找最新的相机照片路径 */
			while (cursor.moveToNext()) {

				String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
				if (StringUtil.isNotEmpty(path)) {
					File dir = new File(path).getParentFile();
					if (dir.getName().endsWith("Camera")) {
						filePath = path;
						break;
					}
				}

			}
			cursor.close();
		} else {
			return "";
		}
		return filePath;
	}

	/**
	 * Same folder test as getLatestCameraPhotoPath, but over all image types ordered by date
	 * taken; returns null when there is no cursor or no match.
	 */
	public static String findCameraPhotoPath(Context context) {
		List<String> mSaveList = new ArrayList<String>();
		Set<String> mDirPaths = new HashSet<String>();
		Map<String, String> map = new HashMap<String, String>();
		mDirPaths.clear();

		ContentResolver mContentResolver = context.getContentResolver();
		Uri mImageUri = Media.EXTERNAL_CONTENT_URI;

		Cursor mCursor = mContentResolver.query(mImageUri, new String[] {
				Media.DATA, Media.BUCKET_DISPLAY_NAME
		}, null, null, Media.DATE_TAKEN + " desc");
		if (mCursor == null) {
			return null;
		}
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
		// runs.
		mCursor.moveToFirst();

		// 遍历
		while (!mCursor.isAfterLast()) {
			String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
			String pdir = mCursor.getString(mCursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
			mDirPaths.add(pdir);
			File filep = new File(path);
			File dir = filep.getParentFile();
			if (dir.getName().endsWith("Camera")) {
				Logger.warn("INTERNAL_CONTENT_URI------===key=====" + pdir + "=====path========" + path);
				mSaveList.add(path);
				break;
			}

			mCursor.moveToNext();
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return mSaveList.size() > 0 ? mSaveList.get(0) : null;
	}
}
