/*
 * Prepares a system camera intent that writes its picture into a new timestamped JPEG file in the
 * public Pictures directory, remembers that file's path, and later asks the media scanner to index
 * it. createCaptureIntent must run before addToGallery or getCurrentPhotoPath, because only
 * createImageFile sets the path. saveInstanceState and restoreInstanceState carry the path through
 * a Bundle, so it survives the host being recreated while the camera app is open.
 */
package com.belrevex.photopicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片捕获：相机
 **/
public class ImageCaptureManager {

    public static final int REQUEST_IMAGE_CAPTURE = 1;

    private String currentPhotoPath;

    private Context context;

    private static final String CURRENT_PHOTO_PATH_KEY = "mCurrentPhotoPath";

    public ImageCaptureManager(Context context) {
        this.context = context;
    }


    /**
     * The prefix is JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile then
     * adds a unique part, so two shots in the same second get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // mkdir creates only the last directory level. A failure throws IOException, which
        // createCaptureIntent passes on to its caller.
        if (!storageDir.exists() && !storageDir.mkdir()) {
            throw new IOException();
        }

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // The path is stored as a side effect, so addToGallery and the Bundle methods always see
        // the most recent file.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * create the system camera capture intent
     */
    public Intent createCaptureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles the capture action, no file is created and the intent comes back
        // without an output extra.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {

            File photoFile = createImageFile();
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
        }
        return takePictureIntent;
    }

    public void addToGallery() {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }


    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void saveInstanceState(Bundle outState) {
        // Nothing is written before the first capture, because the path is still null.
        if (outState != null && currentPhotoPath != null) {
            outState.putString(CURRENT_PHOTO_PATH_KEY, currentPhotoPath);
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_PHOTO_PATH_KEY)) {
            currentPhotoPath = savedInstanceState.getString(CURRENT_PHOTO_PATH_KEY);
        }
    }
}
