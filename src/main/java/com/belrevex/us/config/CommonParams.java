/*
 * Builds a form body of shared request parameters once, from the device and version helpers in
 * ApiUrls, and returns the same cached builder on every later call. The device values are read
 * only on the first call, and anything a caller adds to the shared builder is still there for
 * later callers.
 */
package com.belrevex.us.config;

import com.squareup.okhttp.FormEncodingBuilder;

public class CommonParams {
	private static FormEncodingBuilder params;

	public static FormEncodingBuilder getParams() {
		if (params == null) {
			params = new FormEncodingBuilder()
					.add("os", "android").add("version_api", "105")
					.add("platform_name", "android")
					.add("os_version", ApiUrls.getOsVersion())
					.add("version", ApiUrls.getVersionCode())
					.add("imsi", ApiUrls.getImsi())
					.add("device_id", ApiUrls.getImei())
					.add("imei", ApiUrls.getImei())
					.add("platform_id", ApiUrls.getImei())
					.add("channel", ApiUrls.getChannel())
					.add("validate_code", "")
					.add("city_code", "1").add("lat", "0").add("lng", "0")
					.add("device_token",
							"d//igwEhgBGCI2TG6lWqlFo0i7939J1QMTS9B8JRyYDOqlcN1RGe2cF3RIRCWTgRyRZhJc5CP84TgonkxjbNnMEUBhmWdb1bN7+5tX4fhv8=")
					.add("mac", ApiUrls.getMacAddress());
		}

		return params;
	}
}
