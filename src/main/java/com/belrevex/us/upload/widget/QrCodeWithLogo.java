/*
 * Builds a code bitmap of the caller's format with ZXing at high error correction. It then
 * overwrites a square at the centre with the logo, scaled to 2 * LOGO_HALF_SIZE pixels a side.
 * Pixels outside that square are opaque black or white according to the matrix.
 */
package com.belrevex.us.upload.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * Generates a two-color code bitmap with an embedded logo
 */
public final class QrCodeWithLogo {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    // logo的半边长

    private static final int LOGO_HALF_SIZE = 40;

    public static Bitmap encodeWithLogo(String contents, Bitmap logo, BarcodeFormat format, int size)
            throws WriterException {

        // Scales each axis separately, so the logo becomes exactly 80x80 whatever its aspect
        // ratio.
        Matrix mat1 = new Matrix();
        mat1.setScale((float) (LOGO_HALF_SIZE * 2) / logo.getWidth(),
                (float) (LOGO_HALF_SIZE * 2) / logo.getHeight());
        Bitmap logo2 = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(),
                logo.getHeight(), mat1, false);
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H lets the code still decode with its centre covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        BitMatrix matrix = writer.encode(contents, format, size, size,
                hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int m1 = width / 2;
        int n1 = height / 2;

        int[] pixels = new int[width * height];
        // The logo test uses strict bounds, so the covered square is 79 pixels wide and reads logo
        // columns and rows 1 to 79. For example, width 300 gives m1 150, so x runs from 111 to 189
        // and maps to logo column 1 through 79.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // 取Bit Matrix里的Pixel灰度值，画到新的grid里
                if (x > m1 - LOGO_HALF_SIZE && x < m1 + LOGO_HALF_SIZE && y > n1 - LOGO_HALF_SIZE
                        && y < n1 + LOGO_HALF_SIZE) {
                    // 取logo里的对应像素，画到this里
                    pixels[y * width + x] = logo2.getPixel(x - m1 + LOGO_HALF_SIZE, y - n1
                            + LOGO_HALF_SIZE);
                } else {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = BLACK;
                    } else {
                        pixels[y * width + x] = WHITE;
                    }
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }
}
