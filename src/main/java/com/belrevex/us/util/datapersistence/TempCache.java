package com.belrevex.us.util.datapersistence;

import java.util.Date;

/**
 * A store of string values with their write time, each under a type, a group and a key.
 */
public interface TempCache {
	String getValue(String type, String group, String key);

	Date getTime(String type, String group, String key);

	void putValue(String type, String group, String key, String value);

	void clear();
}
