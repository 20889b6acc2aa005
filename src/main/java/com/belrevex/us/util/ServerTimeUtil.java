/*
 * Keeps the difference between server and local clocks in one static offset and adds it to the
 * local time on every read. setServerTime(1,000,500) at local time 1,000,000 ms stores 500, so
 * later reads run 500 ms ahead of the local clock. Before any call, the offset is 0.
 */
package com.belrevex.us.util;

/**
 * 较服务器时间
 */
public class ServerTimeUtil {
	private static final String TAG = "DiffTimeUtil";
	private static long serverTimeOffset = 0;

	public long getServerTimeOffset() {
		return serverTimeOffset;
	}

	/**
	 * 服务器时间(秒)
	 * 
	 * @return
	 */
	public static long getServerTimeSeconds() {
		// Integer division truncates to whole seconds.
		return (System.currentTimeMillis() + serverTimeOffset) /1000;
	}
	
	public static long getServerTimeMillis() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	public static long currentServerTimeMillis() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/**
	 * 记录服务器时间与客户端时间的差值
	 * 
	 * @param serverTime_
	 */
	public static void setServerTime(final long serverTime_) {
        serverTimeOffset = serverTime_ - System.currentTimeMillis();
        LogUtil2.debug(TAG, String.format("Compare with server time,serverTime - clientTime=%d", serverTimeOffset));
	}
}
