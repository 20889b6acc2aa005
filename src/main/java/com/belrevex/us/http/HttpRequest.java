/*
 * Supplies the form parameters that accompany requests: getCommonParams builds them once from
 * HttpInterface's device and version helpers plus fixed values, and then keeps reusing that same
 * builder.
 */
package com.belrevex.us.http;

import com.squareup.okhttp.FormEncodingBuilder;

public class HttpRequest {
    private static FormEncodingBuilder commonParamsBuilder;

    /**
     * The builder is created on the first call and stored, so device id, version and channel are
     * read only once per process. Every later caller gets the same builder object, so parameters
     * added through it remain there for the next caller too.
     */
    public static FormEncodingBuilder getCommonParams() {
        if (commonParamsBuilder == null) {
            // device_id, imei and platform_id all come from HttpInterface.getImei, so they carry
            // the same value; lat and lng are sent as fixed zeros.
            commonParamsBuilder = (new FormEncodingBuilder()).add("os", "android")
                    .add("version_api", "105").add("platform_name", "android")
                    .add("os_version", HttpInterface.getOsVersion())
                    .add("version", HttpInterface.getVersionCode())
                    .add("imsi", HttpInterface.getImsi())
                    .add("device_id", HttpInterface.getImei())
                    .add("imei", HttpInterface.getImei())
                    .add("platform_id", HttpInterface.getImei())
                    .add("channel", HttpInterface.getChannelName())
                    .add("validate_code", "")
                    .add("city_code", "1").add("lat", "0").add("lng", "0")
                    .add("device_token", "d//igwEhgBGCI2TG6lWqlFo0i7939J1QMTS9B8JRyYDOqlcN1RGe2cF3RIRCWTgRyRZhJc5CP84TgonkxjbNnMEUBhmWdb1bN7+5tX4fhv8=")
                    .add("mac", HttpInterface.getMacAddress());
        }
        return commonParamsBuilder;
    }

}
