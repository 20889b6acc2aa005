/*
 * Static image and network helpers that share no state. saveBitmapToFile writes a bitmap as JPEG
 * into a "us" folder on external storage, lowering quality in steps of 10 until the encoded data
 * is small enough. isNetworkAvailable reports whether an active network exists and is available.
 * cropCenterSquare scales a bitmap so its shorter side equals a given edge and cuts the centred
 * square; WeChatShare uses it to build 150-pixel share thumbnails.
 */
package com.belrevex.us.upload.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.belrevex.us.util.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    public static void saveBitmap(Bitmap bitmap, String name) {
        saveBitmapToFile(bitmap, name);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, String name) {
        File file;
        String filesName;
        // mkdir creates only the last folder, so the external storage root must already exist; the
        // ".jpg" suffix is added to name below.
        filesName = Environment.getExternalStorageDirectory() + "/us/";
        file = new File(filesName);
        if (!file.exists()) {
            file.mkdir();
        }
        File f2 = new File(filesName + name+".jpg");
        boolean result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        LogUtil2.debug("weibobyte===file", "" + (baos.toByteArray().length));
        // Integer division makes the limit whole megabytes: 5.9 MB reads as 5 and passes, while 6
        // MB (6,291,456 bytes) or more forces another pass. Quality runs 100, 90, … down to 0, so
        // there are at most ten re-encodes.
        while (((baos.toByteArray().length / 1024 / 1024) > 5) && (quality > 0)) {
            baos.reset();
            quality = quality - 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // Fails only when even quality 0 still yields 6 MB or more; then no file is written.
        if (baos.toByteArray().length / 1024 / 1024 > 5 && quality == 0) {
            result = false;
        } else {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(f2);
                out.write(baos.toByteArray());
                out.flush();
                out.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                // Closes the stream when an exception skipped the close inside try; after a
                // successful write this second close has no further effect.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return result;
    }
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when there is no active network at all; otherwise the answer comes from
        // that network's isAvailable.
        ConnectivityManager manager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        //判断是否有网络
        if (manager.getActiveNetworkInfo() != null) {
            return manager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }
    /**
     * 裁剪成中心内切正方形.
     * 
     * @param bitmap
     *            原图
     * @param newWidth
     *            裁剪后正方形的边长，像素值
     * @param newHeight
     *            计算纵向偏移时使用的高度
     * @return 裁剪后的图像；原图不大于边长时返回原图，失败时返回 null
     */
    public static Bitmap cropCenterSquare(Bitmap bitmap, int newWidth,
            int newHeight) {

        if (bitmap != null && newWidth > 0) {
            int bmWidth = bitmap.getWidth();
            int bmHeight = bitmap.getHeight();

            // Only images larger than the edge on both sides are cropped; a side at or below the
            // edge returns the input unchanged.
            if (bmWidth > newWidth && bmHeight > newWidth) {
                int newbmWidth = newWidth;
                int newbmHeight = newWidth;
                int length1 = Math.max(bmWidth, bmHeight);
                int length2 = Math.min(bmWidth, bmHeight);
                // The longer side is scaled by the same ratio that brings the shorter side to the
                // edge. Example: 600x400 with edge 150 gives length = 600*150/400 = 225, so the
                // scaled size is 225x150.
                int length = length1 * newbmWidth / length2;

                if (bmWidth > bmHeight) {
                    newbmWidth = length;
                } else {
                    newbmHeight = length;
                }
                Bitmap scaledBitmap = null;
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, newbmWidth,
                            newbmHeight, true);
                } catch (Exception e) {
                    return null;
                }
                // Continuing the example, offx = (225-150)/2 = 37 and offy = (150-150)/2 = 0, so
                // the 150x150 square starts at (37, 0). The vertical offset uses newHeight, so
                // callers pass the same value for both sizes.
                int offx = (newbmWidth - newWidth) / 2;
                int offy = (newbmHeight - newHeight) / 2;
                int width = newWidth;
                int height = newWidth;
                Bitmap newBitmap;
                try {
                    newBitmap = Bitmap.createBitmap(scaledBitmap, offx, offy,
                            width, height);
                    // Only the intermediate bitmap is recycled; the input bitmap stays with the
                    // caller. A square input gives scaledBitmap itself back, which is kept.
                    if (newBitmap != scaledBitmap) {
                        scaledBitmap.recycle();
                    }
                } catch (Exception e) {
                    return null;
                }

                return newBitmap;
            }

            return bitmap;
        }

        // Reached when bitmap is null or the edge is zero or negative.
        return null;
    }

}
