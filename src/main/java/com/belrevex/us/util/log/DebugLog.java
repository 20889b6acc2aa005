package com.belrevex.us.util.log;

/**
 * The debug logger under the log package name (print).
 */
public class DebugLog extends com.belrevex.us.util.DebugLog {
}
