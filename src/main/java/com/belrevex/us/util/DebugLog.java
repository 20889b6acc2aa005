package com.belrevex.us.util;

/**
 * Debug-time logging; the same calls as Logger plus the short names a and d.
 */
public class DebugLog extends Logger {

	public static void a(String msg) {
		debug(msg);
	}

	public static void d(String msg) {
		debug(msg);
	}
}
