package com.belrevex.us.util;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * File helpers: deleting a file or a whole folder, and checking a picture file.
 */
public class FileUtil {

	/**
	 * Deletes the file, or the folder with everything in it. A missing path does nothing.
	 */
	public static void deleteFileOrDir(String path) {
		if (path == null) {
			return;
		}
		deleteRecursive(new File(path));
	}

	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursive(child);
				}
			}
		}
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Callers ask whether the picture is damaged: true when the file can't be read as an image
	 * (missing, empty or not decodable), false for a readable picture and for a server picture (http),
	 * which has no local file to check.
	 */
	public static boolean isValidImageFile(String path) {
		if (path != null && path.startsWith("http")) {
			return false;
		}
		if (path == null || !new File(path).isFile()) {
			return true;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth <= 0 || options.outHeight <= 0;
	}
}
