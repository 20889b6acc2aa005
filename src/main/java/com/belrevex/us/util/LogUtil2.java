package com.belrevex.us.util;

/**
 * LogUtil with the extra forms its callers use: long texts in chunks, a Throwable, or a class as
 * the tag.
 */
public class LogUtil2 extends LogUtil {
	/**
	 * Log cuts a line at about 4000 characters, so longer texts go out in pieces.
	 */
	private static final int CHUNK = 3000;

	public static void logLong(String tag, String msg) {
		String text = String.valueOf(msg);
		for (int i = 0; i < text.length(); i += CHUNK) {
			debug(tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
		}
		if (text.length() == 0) {
			debug(tag, text);
		}
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		debug(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
	}

	public static void debug(Class<?> clazz, String msg) {
		debug(clazz.getName(), msg);
	}

	public static void error(Class<?> clazz, String msg) {
		error(clazz.getName(), msg);
	}

	public static void info(Class<?> clazz, String msg) {
		info(clazz.getName(), msg);
	}
}
