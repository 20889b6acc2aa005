package com.belrevex.us.util;

import java.io.File;

/**
 * Sizes of cache folders and the local path a downloaded file is kept under.
 */
public class CacheUtil {

	/**
	 * Total bytes of all files below the folder (or the file's own length).
	 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * The file a download of url is saved as: the download folder plus the url's last path
	 * segment (without a query). Null for an empty url.
	 */
	public static String getCachedFilePath(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = Md5Util.md5(url);
		}
		return PathUtil.getDownloadDir() + File.separator + name;
	}
}
