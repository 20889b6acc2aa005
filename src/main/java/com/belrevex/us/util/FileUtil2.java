package com.belrevex.us.util;

import android.content.Context;

import com.belrevex.us.app.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file shipped in the app's assets.
 */
public class FileUtil2 {

	/**
	 * The whole asset as UTF-8 text, or null if it can't be read. A null context means the
	 * application context.
	 */
	public static String readFile(Context context, String assetPath) {
		Context ctx = context != null ? context : MyApp.context;
		InputStream in = null;
		try {
			in = ctx.getAssets().open(assetPath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			LogUtil.error("FileUtil2", "readFile " + assetPath + " " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.error("FileUtil2", "readFile close " + e.getMessage());
				}
			}
		}
	}
}
