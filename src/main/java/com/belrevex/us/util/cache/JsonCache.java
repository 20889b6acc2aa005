package com.belrevex.us.util.cache;

import android.content.Context;

import com.belrevex.us.util.LogUtil;
import com.belrevex.us.util.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * JSON objects kept on disk, one file per key (named by the key's MD5) in the app's cache folder
 * "JsonCache". Reads of a missing or unreadable entry give null.
 */
public class JsonCache {

	private static JsonCache instance;

	private final File dir;

	private JsonCache(File dir) {
		this.dir = dir;
	}

	public static synchronized JsonCache getInstance(Context context) {
		if (instance == null) {
			instance = new JsonCache(new File(context.getApplicationContext().getCacheDir(), "JsonCache"));
		}
		return instance;
	}

	private File fileFor(String key) {
		return new File(dir, Md5Util.md5(key));
	}

	public synchronized JSONObject get(String key) {
		File file = fileFor(key);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new JSONObject(new String(bytes, 0, read, "UTF-8"));
		} catch (IOException e) {
			LogUtil.error("JsonCache", "get " + key + " " + e.getMessage());
			return null;
		} catch (JSONException e) {
			LogUtil.error("JsonCache", "get " + key + " " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized void put(String key, JSONObject value) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileFor(key));
			out.write(value.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtil.error("JsonCache", "put " + key + " " + e.getMessage());
		} finally {
			close(out);
		}
	}

	public synchronized void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LogUtil.error("JsonCache", "close " + e.getMessage());
			}
		}
	}
}
