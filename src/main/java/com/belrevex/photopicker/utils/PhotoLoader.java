package com.belrevex.photopicker.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.bigkoo.pickerview.Photo;
import com.belrevex.photopicker.entity.PhotoDirectory;
import com.belrevex.us.app.MyApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 MediaStore 读取本地图片，按相册（bucket）分组；第一个目录为全部图片。
 * 查询在后台线程进行，回调也在后台线程，调用者自己切回主线程。
 */
public class PhotoLoader {

    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    public static final String ALL_PHOTOS_ID = "ALL";

    public interface LoadCallback {
        void onDirectoriesLoaded(List<PhotoDirectory> directories);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
    };

    public static void loadDirectories(final FragmentActivity activity, Bundle args, final LoadCallback callback) {
        final boolean showGif = args != null && args.getBoolean(EXTRA_SHOW_GIF, false);
        MyApp.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<PhotoDirectory> directories = queryDirectories(activity, showGif);
                if (callback != null) {
                    callback.onDirectoriesLoaded(directories);
                }
            }
        });
    }

    private static List<PhotoDirectory> queryDirectories(FragmentActivity activity, boolean showGif) {
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "");
        String[] selectionArgs = showGif ? new String[]{"image/jpeg", "image/png", "image/gif"}
                : new String[]{"image/jpeg", "image/png"};

        PhotoDirectory all = new PhotoDirectory();
        all.setId(ALL_PHOTOS_ID);
        all.setName("所有图片");
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();

        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                if (path == null) {
                    continue;
                }
                PhotoDirectory directory = buckets.get(bucketId);
                if (directory == null) {
                    directory = new PhotoDirectory();
                    directory.setId(bucketId);
                    directory.setName(bucketName);
                    directory.setCoverPath(path);
                    buckets.put(bucketId, directory);
                }
                Photo photo = new Photo(id, path);
                directory.getPhotos().add(photo);
                all.getPhotos().add(photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (all.getPhotos().size() > 0) {
            all.setCoverPath(all.getPhotos().get(0).getPath());
        }
        List<PhotoDirectory> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(buckets.values());
        return directories;
    }
}
