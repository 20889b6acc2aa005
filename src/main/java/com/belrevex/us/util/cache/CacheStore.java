package com.belrevex.us.util.cache;

import java.util.Date;

/**
 * A store of string values with their write time, each under a key prefix, a group and a key.
 */
public interface CacheStore {
	String getValue(String keyPrefix, String group, String key);

	Date getTime(String keyPrefix, String group, String key);

	void putValue(String keyPrefix, String group, String key, String value);

	void clear();
}
