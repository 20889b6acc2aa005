/*
 * Records event times in a private SharedPreferences file and uploads the whole file as one JSON
 * batch while a user is logged in. putTimestamp and putCurrentTime write an entry and start a
 * Timer. The timer's UploadTask calls uploadLogs, which posts the batch that collectLogs builds; a
 * reply with code 200 calls clearLogs and stops the timer. sUploading keeps the timer from posting
 * again while a request is in flight. The timer stops itself once the file is empty or the network
 * is gone. The constructor must run once before the put, collect or clear methods, because they
 * read sContext.
 */
package com.belrevex.us.core.logcache;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.config.ApiUrls;
import com.belrevex.us.model.BaseResult;
import com.belrevex.us.model.login.UserEventResult;
import com.belrevex.us.util.LogUtil;
import com.belrevex.us.util.LogUtil2;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.util.okhttp.OkHttpClientManager;
import com.belrevex.util.NetworkUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buffers event timestamps in a private SharedPreferences file and uploads them as one batch. The
 * whole file is the pending batch, and a successful upload response removes the entries it
 * carried.
 */
public class EventLogUploader {
	/**
	 * Application context set by the constructor. The put, collect and clear methods open the
	 * preferences file through it, so calling them before any instance exists throws a
	 * NullPointerException.
	 */
	private static Context sContext;

	/**
	 * 文件名
	 */
	private static final String spFileName = "sp_manager_name";
	private static final String spManagerPackage = "package com.belrevex.us.core.log_sp_count.SPManager";
	private static Timer uploadTimer;
	/**
	 * Set before each post and cleared in the error and result callbacks. It is read on the timer
	 * thread and written from the upload callbacks, which is why it is volatile.
	 */
	private static volatile boolean sUploading;
	/**
	 * Appended after '@' to the keys that putTimestamp writes, so the same event key is stored
	 * separately for each suffix; putCurrentTime does not use it.
	 */
	public static String userSuffix= "";

	public  EventLogUploader(Context context){
		this.sContext = context.getApplicationContext();
	}

	/**
	 * Stores the current server time under key@userSuffix, replacing any earlier time for that
	 * key, then restarts the upload timer. For key 'open' and suffix 'u1' the entry is 'open@u1'.
	 * Nothing is written while no user is logged in.
	 */
	public static void putTimestamp(String key,long timePush) {
		if(MyApp.getResultUser() != null){
			SharedPreferences sp = sContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			long currentTime = ServerTimeUtil.getServerTimeMillis();
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(key + "@" + userSuffix, currentTime);
			// commit writes synchronously, so the entry is already in the file when
			// startUploadTimer checks for pending logs.
			editor.commit();
			startUploadTimer();
		}
	}

	//以传入的key记录当前时间戳
	public static void putCurrentTime(String key){
		if(MyApp.getResultUser() != null){
			SharedPreferences sp = sContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			long currentTime = ServerTimeUtil.getServerTimeMillis();
			SharedPreferences.Editor editor = sp.edit();
			// Unlike putTimestamp, the key is stored as given, with no user suffix.
			editor.putLong(key, ServerTimeUtil.getServerTimeMillis());
			editor.commit();
			startUploadTimer();
		}
	}


	/**
	 * Builds one JSON object per stored entry, with the key under 'a' and the time under 't'. For
	 * example, an entry open@u1=1000 becomes [{"a":"open@u1","t":1000}]. Returns null when no user
	 * is logged in or the file is empty, and callers read that null as nothing pending.
	 */
	public static JSONArray collectLogs() {
		if(MyApp.getResultUser() == null){
			return null;
		}
		SharedPreferences sp = sContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		Map<String, ?> eventLogs = sp.getAll();
		JSONArray logArray = new JSONArray();
		for (Map.Entry<String, ?> entry : eventLogs.entrySet()) {
			String k = entry.getKey();
			// Every value in the file has to be a Long; any other stored type makes this cast
			// throw.
			long v = (Long) entry.getValue();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("a", k);
				jsonObject.put("t", v);

				logArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		if (logArray.length() > 0 && logArray.toString() != null) {
			return logArray;
		} else {
			return null;
		}
	}

	/**
	 * Replaces any running timer with a new one, but only when a user is logged in, the network is
	 * up and entries are pending. Otherwise an existing timer, if there is one, keeps running.
	 */
	public static void startUploadTimer() {
		if(MyApp.getResultUser() != null && NetworkUtil.isNetworkConnected(MyApp.context)){
			// 启动定时器
			if (collectLogs() != null) {
				// A cancelled java.util.Timer cannot be scheduled again, so the old one is stopped
				// and a fresh Timer is created.
				cancelUploadTimer();
				uploadTimer = new Timer();
				// The first upload runs 5 s after scheduling, then one runs every second until the
				// task or timer is cancelled. Each run posts everything currently in the file,
				// unless an upload is still in flight.
				uploadTimer.schedule(new UploadTask(), 5000, 1000);
			}
		}
	}

	/**
	 * Stops the current timer and its task. The field keeps the cancelled Timer until
	 * startUploadTimer replaces it.
	 */
	public static void cancelUploadTimer(){
		if (uploadTimer != null) {
			uploadTimer.cancel();
		}
	}

	/**
	 * Posts the pending batch as 'log', together with the device id, user id, session key and
	 * platform '0'. array is final and captured by the callback, so clearLogs later removes only
	 * entries that were part of this request.
	 */
	public static void uploadLogs() {
		if(MyApp.getResultUser() != null){
			final JSONArray array = collectLogs();
			if (array == null) {
				return;
			}
			System.out.println("array" + array.toString());
			LogUtil.errorFormat(EventLogUploader.class, "----------------------------------------------------start---------------------------------------------------------------");

			Map<String, String> pairs = new HashMap<>();
			pairs.put("device_id", ApiUrls.getImei());
			pairs.put("login_uid",MyApp.getResultUser().getUid());
			pairs.put("log",array.toString());
			pairs.put("platform","0");
			pairs.put("session_key",MyApp.getResultUser().getSession_key());
			LogUtil.errorFormat(EventLogUploader.class, "----------------------------------------------------end---------------------------------------------------------------");

			// Set before the asynchronous post, so UploadTask runs that fire before the reply skip
			// instead of posting the same batch again.
			sUploading = true;
			OkHttpClientManager.postAsyn(spManagerPackage, ApiUrls.getUploadLogUrl(), pairs, new OkHttpClientManager.ResultCallback<BaseResult<UserEventResult>>() {
				@Override
				public void onError(Request request, Exception e) {
					sUploading = false;
					e.printStackTrace();
				}

				@Override
				public void onResponse(BaseResult<UserEventResult> result) {

					handleResult(result);

				}

				public void  handleResult(BaseResult<UserEventResult> result){
					LogUtil2.verbose("devlog","是否执行response------------------------");
					// Only a successful reply removes the batch and stops the timer. Entries written
					// after the batch was collected stay for the next upload.
					if (result != null && result.getC() == 200) {
						EventLogUploader.clearLogs(array);
						EventLogUploader.cancelUploadTimer();
					}
					sUploading = false;
				}

				@Override
				public void onAfter() {
					super.onAfter();
				}
			});
		}
	}

	/**
	 * Removes each uploaded key only while its stored time still equals the uploaded 't'. For
	 * example, a key sent with t=1000 and recorded again at 2000 before the reply is kept. A key
	 * that is already gone reads as the -1 default and does not match t=1000. The timer is stopped
	 * afterwards in every case.
	 */
	public static void clearLogs(JSONArray uploaded) {
		SharedPreferences sp = sContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// An entry recorded again since the upload holds a newer time and stays.
		for (int i = 0; i < uploaded.length(); i++) {
			JSONObject entry = uploaded.optJSONObject(i);
			if (sp.getLong(entry.optString("a"), -1) == entry.optLong("t")) {
				editor.remove(entry.optString("a"));
			}
		}
		LogUtil2.verbose("devlog","是否执行response------------------------"+editor.commit());
		if (uploadTimer!= null) {
			uploadTimer.cancel();
		}
	}

	/**
	 * Runs on the Timer thread, first five seconds after scheduling and then once per second.
	 */
	static class UploadTask extends TimerTask {

		@Override
		public void run() {
			// Skips this tick while a post is in flight; the timer keeps running and the next tick
			// tries again.
			if (sUploading) {
				return;
			}
			// When the network drops or the file is empty, this task and the timer are both
			// cancelled. A later putTimestamp or putCurrentTime starts a new timer.
			if (MyApp.context != null && NetworkUtil.isNetworkConnected(MyApp.context) && collectLogs() != null) {
				uploadLogs();
			} else {
				cancel();
				if (uploadTimer != null) {
					uploadTimer.cancel();
				}
			}
		}
	}


}
