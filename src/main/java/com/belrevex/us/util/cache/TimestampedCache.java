/*
 * Wraps the shared JsonCache instance so that each string value is stored with the time it was
 * written. putValue stores a JSON object holding the value and the current time in milliseconds
 * under a key joined from the prefix, group and key. getValue and getTime read that same object
 * back and return null when nothing is stored. clear empties the whole JsonCache.
 */
package com.belrevex.us.util.cache;

import android.content.Context;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampedCache implements CacheStore {
	private JsonCache cache;

	public TimestampedCache(Context context) {
		cache = JsonCache.getInstance(context);
	}

	private static final String VALUE_KEY = "value";

	private static final String TIME_KEY = "time";

	@Override
	public String getValue(String keyPrefix, String group, String key) {
		JSONObject obj = cache.get(buildKey(keyPrefix, group, key));
		return obj != null ? obj.optString(VALUE_KEY) : null;
	}

	@Override
	public Date getTime(String keyPrefix, String group, String key) {
		JSONObject obj = cache.get(buildKey(keyPrefix, group, key));
		// A stored object without a time field yields optLong's 0, which is the epoch.
		return obj != null ? new Date(obj.optLong(TIME_KEY)) : null;
	}

	@Override
	public void putValue(String keyPrefix, String group, String key, String value) {
		JSONObject object = new JSONObject();
		try {
			object.put(TIME_KEY, new Date().getTime());
			object.put(VALUE_KEY, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cache.put(buildKey(keyPrefix, group, key), object);
	}

	// Joins the parts as "namespace_group_key"; a blank namespace becomes empty.
	private String buildKey(String namespace, String group, String key) {
		if (isBlank(namespace))
			namespace = "";
		return new StringBuilder(namespace).append("_").append(group).append("_").append(key).toString();
	}

	public static boolean isBlank(String text) {
		// The literal "null" counts as blank, so the prefixes "null" and "" share keys, for
		// example "_g_k".
		return text == null || text.trim().length() <= 0 || text.equalsIgnoreCase("null");
	}

	@Override
	public void clear() {
		cache.clear();
	}
}
