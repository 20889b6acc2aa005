package com.belrevex.us.util;

/**
 * Holder of the two loggers for callers that name them as Logs.DebugLog and Logs.Logger.
 */
public class Logs {

	public static class DebugLog extends com.belrevex.us.util.DebugLog {
	}

	public static class Logger extends com.belrevex.us.util.Logger {
	}
}
