/*
 * Encodes a string as a UTF-8 QR code with ZXing and draws the set modules as opaque black on a
 * transparent ARGB bitmap. It then trims the outer margin down to a fixed border around the first
 * dark pixel.
 */
package com.belrevex.us.upload.widget;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QrCodeGenerator {

	private static final int BLACK = 0xFF000000;
	
	private static final int CROP_MARGIN = 20;

	/**
	 * 创建二维码图像，并裁去多余的空白边距。
	 * 
	 * @param data
	 *            二维码中包含的数据
	 * @param size
	 *            二维码的初始边长（像素）
	 * @return 生成的二维码图片
	 * @throws WriterException
	 */
	public static Bitmap encode(String data, int size)
			throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		MultiFormatWriter hwriter = new MultiFormatWriter();
		BitMatrix bmatrix = hwriter.encode(data, BarcodeFormat.QR_CODE, size, size, hints);

		int width = bmatrix.getWidth();
		int height = bmatrix.getHeight();

		int left = 0, top = 0;// 第一个黑色像素的位置
		boolean tmp = false;
		// Unset entries stay 0, which ARGB_8888 reads as fully transparent, so only modules are
		// painted.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (bmatrix.get(x, y)) {
					if (!tmp) {
						left = x;
						tmp = true;
						top = y;
					}
					pixels[y * width + x] = BLACK;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		// Crops the same amount from every side, leaving CROP_MARGIN pixels before the first dark
		// pixel. For example, size 400 with the first dark pixel at (60,60) gives newLeft 40 and a
		// 320x320 bitmap.
		if (left > CROP_MARGIN) {
			int newLeft = left - CROP_MARGIN;
			int newTop = top - CROP_MARGIN;
			if (newLeft >= 0 && newTop >= 0) {
				bitmap = Bitmap.createBitmap(bitmap, newLeft,
						newTop, width - newLeft * 2, height - newTop * 2);
			}
		}
		return bitmap;
	}
	
}
