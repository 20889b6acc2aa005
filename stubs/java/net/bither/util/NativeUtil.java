// Stand-in for bither's NativeUtil (net.bither.util.NativeUtil, libjpeg compression through JNI; not
// served on Maven Central). It compresses with android.graphics instead: decodes, scales the longest
// side down to the limit given, and writes a JPEG of the given quality. The optimize flag (libjpeg's
// Huffman optimisation) has no counterpart in Bitmap.compress and is not used.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    /**
     * Compresses the image file at srcPath into a JPEG at outPath whose longest side is at most
     * maxSide. Answers whether the JPEG was written.
     */
    public static boolean compressBitmap(String srcPath, int quality, String outPath, boolean optimize, int maxSide) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return false;
            }
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (maxSide > 0 && longest / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = BitmapFactory.decodeFile(srcPath, options);
            if (decoded == null) {
                return false;
            }
            Bitmap scaled = decoded;
            int decodedLongest = Math.max(decoded.getWidth(), decoded.getHeight());
            if (maxSide > 0 && decodedLongest > maxSide) {
                float ratio = (float) maxSide / decodedLongest;
                scaled = Bitmap.createScaledBitmap(decoded,
                        Math.max(1, Math.round(decoded.getWidth() * ratio)),
                        Math.max(1, Math.round(decoded.getHeight() * ratio)), true);
            }
            boolean written = compressBitmap(scaled, quality, outPath, optimize);
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
            return written;
        } catch (OutOfMemoryError e) {
            return false;
        }
    }

    /** Writes the bitmap as a JPEG of the given quality to outPath. Answers whether it was written. */
    public static boolean compressBitmap(Bitmap bitmap, int quality, String outPath, boolean optimize) {
        if (bitmap == null || outPath == null) {
            return false;
        }
        File out = new File(outPath);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.flush();
            if (!ok) {
                out.delete();
            }
            return ok;
        } catch (IOException e) {
            out.delete();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
