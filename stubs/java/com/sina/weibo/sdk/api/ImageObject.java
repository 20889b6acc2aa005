// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.ImageObject): the picture of a Weibo share
// message, as bytes or as a file path. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;
    public String imagePath;

    /** Keeps the picture as JPEG bytes in imageData. */
    public void setImageObject(Bitmap bitmap) {
        if (bitmap == null) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
