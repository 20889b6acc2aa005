/*
 * Keeps camera-related state in one private SharedPreferences file: a JSON map from capture time
 * in milliseconds to a thumbnail URL, plus a tip-shown flag and the server-time second when that
 * flag was recorded. addPhoto reads the map through getPhotos, drops every entry not dated today
 * by the device clock, adds the new entry and writes the map back, so after each add the map holds
 * only entries from the current day. The tip flag counts only on the day its time was saved,
 * because isTakePhotoShown resets it on any other day.
 */
package com.belrevex.us.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.us.util.ServerTimeUtil;
import com.belrevex.us.util.StringUtil;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CameraPhotoPrefs {

	private static final String CAMERA_PHOTO_PREFS_NAME = "com.belrevex.us.camera_photo";
	private static final String CAMERA_PHOTO_KEY = "key_camera_photo";
	private static final String TAKE_PHOTO_SHOW_KEY = "key_take_photo_show";
	private static final String TAKE_PHOTO_SHOW_TIME_KEY = "key_take_photo_show_time";
	private static CameraPhotoPrefs instance;
	private Context context;
	private Gson gson = null;

	private CameraPhotoPrefs(Context context) {
		gson = new Gson();
		this.context = context;
	}

	public static CameraPhotoPrefs getInstance(Context context) {
		if (instance == null) {
			// Holding the application context rather than the caller's keeps the singleton from
			// pinning an activity for the life of the process.
			instance = new CameraPhotoPrefs(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Compares year, month and day of month in the default time zone, and a null second date
	 * counts as the same day. For example, 23:59 on one day and 00:01 on the next give false.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if(date2 == null)
			return true;
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
		return isSameMonth
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
						.get(Calendar.DAY_OF_MONTH);
	}

	public void addPhoto(String thumbUrl) {
		// One timestamp serves both the pruning test and the new entry's key. A second call within
		// the same millisecond replaces the earlier URL.
		long timeMillis = System.currentTimeMillis();
		Map<Long,String> map = getPhotos();
		Date nowTime = new Date(timeMillis);
		for (Iterator<Long> it = map.keySet().iterator(); it.hasNext();) {
			Long timeKey = it.next();
			Date keyTime = new Date(timeKey);
			if(!isSameDay(nowTime, keyTime)) {
				// Removing through the iterator avoids a ConcurrentModificationException from
				// changing the key set while it is being walked.
				it.remove();
			}
		}
		map.put(timeMillis, thumbUrl);

		SharedPreferences sp = context.getSharedPreferences(
				CAMERA_PHOTO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CAMERA_PHOTO_KEY, gson.toJson(map));
		editor.commit();
	}

	/**
	 * Get stored photos from sp
	 */
	public Map<Long, String> getPhotos() {
		Map<Long, String> photos = new HashMap<Long, String>();
		SharedPreferences sp = context.getSharedPreferences("com.belrevex.us.camera_photo", Context.MODE_PRIVATE);
		// Returns an empty HashMap when nothing is stored. Otherwise it returns the map Gson
		// parses with Long keys.
		String str = sp.getString(CAMERA_PHOTO_KEY, "");
		if (StringUtil.isNotEmpty(str)) {
			Type type = new TypeToken<Map<Long, String>>() {}.getType();
			photos = gson.fromJson(str, type);
		}
		return photos;
	}

	/**
	 * Clear up photos
	 */
	public void clearPhotos() {
		SharedPreferences sp = context.getSharedPreferences(CAMERA_PHOTO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(CAMERA_PHOTO_KEY);
		editor.commit();
	}

	/**
	 * get total count of stored photos
	 */
	public int getPhotoCount() {
		return getPhotos().keySet().size();
	}

	/**
	 * Check whether take photo tip has shown
	 */
	public boolean isTakePhotoShown() {
		boolean isFound = false;
		// The time is saved in seconds, so it is scaled to milliseconds here. When no time was
		// saved, getTakePhotoShowTime returns the current server second, and that counts as today.
		Date photoTime = new Date(getTakePhotoShowTime() * 1000L);
		Date nowTime = new Date(ServerTimeUtil.getServerTimeMillis());
		if (isSameDay(nowTime, photoTime)) {
			SharedPreferences sp = context.getSharedPreferences(CAMERA_PHOTO_PREFS_NAME, Context.MODE_PRIVATE);
			isFound = sp.getBoolean(TAKE_PHOTO_SHOW_KEY, isFound);
		} else {
			// On a different day the flag is set to false and false is returned, so the tip can
			// count as unseen again. The saved time is left unchanged.
			setTakePhotoShown(false);
		}
		return isFound;
	}

	/**
	 * set take photo tip showed status
	 */
	public void setTakePhotoShown(boolean shown) {
		SharedPreferences sp = context.getSharedPreferences(CAMERA_PHOTO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(TAKE_PHOTO_SHOW_KEY, shown);
		editor.commit();
	}

	public long getTakePhotoShowTime() {
		SharedPreferences sp = context.getSharedPreferences(CAMERA_PHOTO_PREFS_NAME, Context.MODE_PRIVATE);
		// With no saved value, the default is the current server time in seconds, so a missing
		// time reads as now.
		return sp.getLong(TAKE_PHOTO_SHOW_TIME_KEY, ServerTimeUtil.getServerTimeSeconds());
	}

	public void saveTakePhotoShowTime() {
		SharedPreferences sp = context.getSharedPreferences(CAMERA_PHOTO_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(TAKE_PHOTO_SHOW_TIME_KEY, ServerTimeUtil.getServerTimeSeconds());
		editor.commit();
	}
}
