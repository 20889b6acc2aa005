package com.belrevex.us.util.datapersistence;

import android.content.Context;

import com.belrevex.us.util.cache.JsonCache;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TempCacheImpl implements TempCache {

	private static final String TIME_KEY = "time";
	private static final String VALUE_KEY = "value";
	private JsonCache cache;

	public TempCacheImpl(Context context) {
		cache = JsonCache.getInstance(context);
	}

	@Override
	public String getValue(String type, String group, String key) {
		JSONObject json = cache.get(buildKey(type, group, key));
		return json != null ? json.optString(VALUE_KEY) : null;
	}

	@Override
	public Date getTime(String type, String group, String key) {
		JSONObject json = cache.get(buildKey(type, group, key));
		// An entry without a time field reads as 0 and returns the epoch, not null.
		return json != null ? new Date(json.optLong(TIME_KEY)) : null;
	}

	@Override
	public void putValue(String type, String group, String key, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put(TIME_KEY, new Date().getTime());
			json.put(VALUE_KEY, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cache.put(buildKey(type, group, key), json);
	}

	private String buildKey(String type, String group, String key) {
		// A null, blank or whitespace-only type, or the text "null" in any case, becomes an empty
		// prefix. So type "NULL" with keys "a" and "b" gives "_a_b", the same key as a null type.
		// group and key are joined as they are, so null ones appear as "null".
		String prefix = type == null || isBlank(type) ? "" : type;
		return prefix + "_" + group + "_" + key;
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() <= 0 || value.equalsIgnoreCase("null");
	}

	@Override
	public void clear() {
		cache.clear();
	}

}
