/*
 * Stores string values per user and key in a TimestampedCache, so one key can hold a different
 * value for each signed-in user plus a shared ALL_USER bucket. Async reads and writes run on the
 * app-wide executor, and read results are posted to the main-thread handler before the callback
 * runs. The synchronous read falls back to the shared bucket when the user's own value is empty.
 * release() nulls the cache, handler and singleton. Async tasks already queued then find a null
 * cache and do nothing, and readCache returns null.
 */
package com.belrevex.us.media;

import android.content.Context;
import android.os.Handler;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.Logs.Logger;
import com.belrevex.us.util.StringUtil;
import com.belrevex.us.util.cache.PreferenceHelper;
import com.belrevex.us.util.cache.TimestampedCache;

import java.util.concurrent.ExecutorService;

public class CacheManager {

	/**
	 * A string literal, so every instance locks the same interned object; it orders clearAppCache
	 * tasks only among themselves.
	 */
	final String clearLock = "clearAppCacheLock";

	public static final String ALL_USER_ID = "ALL_USER";

	private static CacheManager instance;

	private Context context;

	private TimestampedCache fileCache;

	private Handler handler = DateTimeUtils.mainHandler;

	/**
	 * The context is used only on the first call; later calls return the existing instance until
	 * release() clears it.
	 */
	public static CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	public CacheManager(Context context) {
		this.context = context;
		fileCache = new TimestampedCache(context);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * After this, getContext returns null and a later getInstance builds a fresh manager with a
	 * new TimestampedCache.
	 */
	public void release() {
		context = null;
		fileCache = null;
		handler = null;
		instance = null;
	}
	
	
	/**
	 * Runs on the main thread, posted through the handler; it is never called if the manager was
	 * released first.
	 */
	public interface ReadCallback {
		void getReadStrData(String strData);

	}

	/**
	 * 从缓存文件里面读取数据
	 */
	public void readCacheAsync(final String key, final ReadCallback callback) {
		ExecutorService pool = MyApp.getExecutorService();
		pool.submit(new Runnable() {
			@Override
			public void run() {
				final String strData;
				synchronized (key) {
					// The fields are copied to locals so that a release() during the task cannot
					// turn them null between the check and the use.
					final TimestampedCache cache = fileCache;
					final Handler mainHandler = handler;
					if (cache != null) {
						// The async paths take the user id from MyApp.getResultUser(); readCache
						// takes the same id from the "userId" preference that setResultUser writes.
						String userId = (MyApp.getResultUser() != null && StringUtil
								.isNotEmpty(MyApp.getResultUser().getUid())) ? MyApp
								.getResultUser().getUid() : ALL_USER_ID;
						strData = cache.getValue(userId, key, "");
						// With no handler, the value is read but the callback never fires.
						if (mainHandler != null) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									Logger.debug("--------log read-readUsFileCacheData\n------\n---"
											+ key
											+ "\n---"
											+ strData);
									callback.getReadStrData(strData);

								}
							});
						}
					}
				}
			}
		});

	}

	/**
	 * 同步读取缓存
	 */
	public String readCache(final String key) {
		String userId = PreferenceHelper.getString("userId", "");
		if (StringUtil.isEmpty(userId)) {
			userId = ALL_USER_ID;
		}
		// Stays null when the cache has been released, and the null is returned as is.
		String strData = null;
		synchronized (key) {
			if (fileCache != null) {
				strData = fileCache.getValue(userId, key, "");
				// Example: user "u1" has nothing stored under "US_EVENT_LIST", so the value
				// written while no user was set, under ALL_USER, is returned.
				if (StringUtil.isEmpty(strData)) {
					strData = fileCache.getValue(ALL_USER_ID, key, "");
				}
			}
		}
		Logger.debug("--------log read-readUsFileCacheDataInCurThread\n----" + userId
				+ "----\n------" + key + "\n---" + strData);
		return strData;
	}

	/**
	 * 写入内容到文件缓存里面
	 */
	public void writeCacheAsync(final String key, final String strData) {
		ExecutorService pool = MyApp.getExecutorService();
		pool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (key) {
					final TimestampedCache cache = fileCache;
					if (cache != null) {
						String userId = (MyApp.getResultUser() != null && StringUtil
								.isNotEmpty(MyApp.getResultUser().getUid())) ? MyApp
								.getResultUser().getUid() : ALL_USER_ID;
						// With no user or an empty uid, the value lands in the shared ALL_USER
						// bucket that readCache falls back to.
						cache.putValue(userId, key, "", strData);
						Logger.debug("--------log -writeUsFileCacheData\n----" + userId + "--\n---" + key + "\n---"
										+ strData);
					}
				}
			}
		});
	}

	/**
	 * 清除本地缓存
	 */
	public void clearAppCache() {
		ExecutorService pool = MyApp.getExecutorService();
		pool.submit(new Runnable() {
			@Override
			public void run() {
				synchronized (clearLock) {
					Logger.debug("clearAppCacheNoUserResult---MyApp.getResultUser()-----"
							+ MyApp.getResultUser());
					// Each write is a separate pool task, so it may run after
					// MyApp.clearAppCache() below. It blanks the key only for the user current
					// when that task runs.
					writeCacheAsync("USER_DATA", "");
					writeCacheAsync("US_EVENT_LIST", "");
					writeCacheAsync("US_MESSAGE_LIST", "");
					MyApp.clearAppCache();
				}
			}
		});
	}
}
