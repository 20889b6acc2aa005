/*
 * A static logging front end over android.util.Log. The level methods funnel into writeLog, which
 * logs only while debugEnabled is true. The Class-plus-format overloads run String.format and
 * forward under the class name: logInfo writes at debug, logDebug at verbose, logVerbose at info,
 * and logError at error. init only stores four identifiers in static fields.
 */
package com.belrevex.util;

import android.os.Looper;
import android.util.Log;

public class LogUtil{

	public static String appId;
	public static String appKey;
	public static String channelId;
	public static String sdkVersion;

	/**
	 * These are the level codes for writeLog; any other value reaches the empty default and logs
	 * nothing.
	 */
	public final static int LEVEL_INFO=1 ;
	public final static int LEVEL_ERROR=2 ;
	public final static int LEVEL_DEBUG=3;
	public final static int LEVEL_VERBOSE=4;

	public static boolean debugEnabled=false;
	public static boolean traceEnabled=false;

	/**
	 * This tag is used by the message-only overloads.
	 */
	public static String defaultTag = "traceless";
	
	public static void init(final String appId, final String appKey,final String channelId, final String sdkVersion){
		LogUtil.appId = appId;
		LogUtil.appKey = appKey;
		LogUtil.channelId = channelId;
		LogUtil.sdkVersion = sdkVersion;
	}
	
	public static void logInfo(Class<?> clazz, String format, Object... args) {
		// Formatting happens before the debugEnabled check, so a literal % or an argument mismatch
		// can throw even while logging is off.
		String message = String.format(format, args);
		
		logDebug(clazz.getName(), message);
	}
	
	public static void logError(Class<?> clazz, String format, Object... args) {
		String message = String.format(format, args);
		
		logError(clazz.getName(), message);
	}
	
	public static void logDebug(Class<?> clazz, String format, Object... args) {
		String message = String.format(format, args);
		
		logVerbose(clazz.getName(), message);
	}
	
	public static void logVerbose(Class<?> clazz, String format, Object... args) {
		String message = String.format(format, args);
		
		logInfo(clazz.getName(), message);
	}
	
	public static void logInfo(String message) {
		logInfo(defaultTag, message);
	}
	
	public static void logError(String message) {
		logError(defaultTag, message);
	}
	
	public static void logInfo(Class<?> clazz, String message) {
		logInfo(clazz.getName(), message);
	}
	
	public static void logDebug(String message) {
		logDebug(defaultTag, message);
	}
	
	public static void logVerbose(String message) {
		logVerbose(defaultTag, message);
	}
	
	public static void logInfo(String tag, String message) {
		writeLog(tag, message, LEVEL_INFO);
	}

	public static void logError(String tag, String message) {
		writeLog(tag, message, LEVEL_ERROR);
	}

	public static void logDebug(String tag, String message) {
		writeLog(tag, message, LEVEL_DEBUG);
	}

	public static void logVerbose(String tag, String message) {
		writeLog(tag, message, LEVEL_VERBOSE);
	}

	public static void writeLog(String tag, String message, int levelLogInfo){
		if(debugEnabled){
			switch(levelLogInfo){
			case LEVEL_INFO:
				Log.i(tag, message);
				break;
			case LEVEL_DEBUG:
				Log.d(tag, message);
				break;
			case LEVEL_ERROR:
				Log.e(tag, message);
				break;
			case LEVEL_VERBOSE:
				Log.v(tag, message);
				break;
			default:
			}
		}
	}
	
	/**
	 * The trace string becomes logError's format argument and goes through String.format.
	 */
	public static void logStackTrace(Class class1) {
		if (debugEnabled) {
			logError(class1, buildCallerTrace(), new Object[] {});
		}
	}
	
	// Lists the calling methods, outermost first, skipping the logging frames.
	public static String buildCallerTrace(){
		StackTraceElement[] traceElements = new Throwable().getStackTrace();
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("[");
		// Indexes 0 to 2 are skipped: buildCallerTrace, its caller, and that caller's caller.
		// Called via logStackTrace, the trace therefore starts above the method that called
		// logStackTrace. Index 3, printed last, gets no separator.
		for( int i=traceElements.length-1; i>2; i--){
			StackTraceElement traceElem = traceElements[i];
			logBuffer.append(traceElem.getClassName() + "." + traceElem.getMethodName() + "(...)");
			if(i!=3){
				logBuffer.append("\n>>>>>");
			}
		}
		logBuffer.append("]");
		return logBuffer.toString();
	}

	public static void logThreadCheck(Class<?> class1, String methodName) {
		if (debugEnabled) {
			// On a thread without a looper, myLooper is null. That compares unequal to the main
			// looper, so such a thread takes the worker branch.
			Looper myLooper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();

			// Calls on the main thread log at error level, and calls on other threads log at info
			// level.
			if (myLooper == mainLooper) {
				Log
						.e(class1.getName(), "线程检测结果:\n我的线程 : " + myLooper
								+ "\n主线程 : " + mainLooper + "\n判断结果\""
								+ methodName + "\"方法 在Main线程");
			} else {
				Log
						.i(class1.getName(), "线程检测结果:\n我的线程 : " + myLooper
								+ "\n主线程 : " + mainLooper + "\n判断结果\""
								+ methodName + "\"方法 在work线程");
			}
		}
	}
	
	
	
	
}
