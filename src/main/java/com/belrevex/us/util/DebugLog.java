package com.belrevex.us.util;

/**
 * Debug-time logging; the same calls as Logger plus the short name d.
 */
public class DebugLog extends Logger {

	public static void d(String msg) {
		debug(msg);
	}
}
