package com.belrevex.us.util;

/**
 * Short logging calls over LogUtil.printLog, so they follow the same debug switch. The
 * one-argument forms log under LogUtil.defaultTag.
 */
public class Logger {

	public static void log(String msg) {
		LogUtil.printLog(LogUtil.defaultTag, String.valueOf(msg), LogUtil.LEVEL_INFO);
	}

	public static void debug(String msg) {
		LogUtil.printLog(LogUtil.defaultTag, String.valueOf(msg), LogUtil.LEVEL_DEBUG);
	}

	public static void print(String msg) {
		log(msg);
	}

	public static void warn(String msg) {
		LogUtil.printLog(LogUtil.defaultTag, String.valueOf(msg), LogUtil.LEVEL_ERROR);
	}

	public static void log(String tag, String msg) {
		LogUtil.printLog(tag, String.valueOf(msg), LogUtil.LEVEL_INFO);
	}

	public static void d(String tag, String msg) {
		LogUtil.printLog(tag, String.valueOf(msg), LogUtil.LEVEL_DEBUG);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void e(String tag, String msg) {
		LogUtil.printLog(tag, String.valueOf(msg), LogUtil.LEVEL_ERROR);
	}
}
