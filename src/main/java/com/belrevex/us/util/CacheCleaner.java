/*
 * Manages the "image_manager_disk_cache" folder under the app's internal cache directory.
 * clearCacheAsync deletes it on a new background thread so the caller does not wait. getCacheSize
 * reports its total size as a formatted string, giving "0M" when the folder is missing or
 * measuring fails.
 */
package com.belrevex.us.util;

import com.belrevex.us.app.MyApp;

import java.io.File;

public class CacheCleaner {
	private static final String TAG = "ClearCash";

	public static void clearCacheAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File externalCacheDir = MyApp.context.getCacheDir();
				String path = externalCacheDir + "/image_manager_disk_cache";
				LogUtil2.logLong(TAG, path);

				if (externalCacheDir != null) {
					FileUtil.deleteFileOrDir(path);
				}
			}
		}).start();
	}

	/**
	 * 返回图片缓存大小
	 * 
	 * @return
	 */
	public static String getCacheSize() {
		String result = "0M";
		File externalCacheDir = MyApp.context.getCacheDir();
		String path = externalCacheDir + "/image_manager_disk_cache";
		LogUtil2.logLong(TAG, path);

		if (externalCacheDir != null) {
			File file = new File(path);
			if (file.exists()) {
				try {
					long size = CacheUtil.getDirSize(file);
					result = PhoneInfoUtil.formatSize(size, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;

	}
}
