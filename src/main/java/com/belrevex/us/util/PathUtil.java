package com.belrevex.us.util;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded files (launch image, app update) go: external storage /us/download.
 */
public class PathUtil {

	public static String getDownloadDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "us/download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
