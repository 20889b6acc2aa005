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
	public String getValue(String type2, String key2, String key3) {
		JSONObject json = cache.get(buildKey(type2, key2, key3));
		return json != null ? json.optString(VALUE_KEY) : null;
	}

	@Override
	public Date getTime2(String type2, String key2, String key3) {
		JSONObject json = cache.get(buildKey(type2, key2, key3));
		// An entry without a time field reads as 0 and returns the epoch, not null.
		return json != null ? new Date(json.optLong(TIME_KEY)) : null;
	}

	@Override
	public void putValue(String type2, String key2, String key3, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put(TIME_KEY, new Date().getTime());
			json.put(VALUE_KEY, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cache.put(buildKey(type2, key2, key3), json);
	}

	private String buildKey(String type2, String key2, String key3) {
		// A null, blank or whitespace-only type, or the text "null" in any case, becomes an empty
		// prefix. So type "NULL" with keys "a" and "b" gives "_a_b", the same key as a null type.
		// key2 and key3 are joined as they are, so null ones appear as "null".
		String key = type2 == null || isBlank(type2) ? "" : type2;
		return key + "_" + key2 + "_" + key3;
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() <= 0 || value.equalsIgnoreCase("null");
	}

	@Override
	public void clear() {
		cache.clear();
	}

}
