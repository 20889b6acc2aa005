/*
 * Produces a device UUID that is computed once per process and shared by all instances through a
 * static field. The first constructor call reads it from a private preferences file. If none is
 * stored, it derives a name-based UUID from ANDROID_ID, or else from the telephony device id, or
 * else uses a random one, and saves the result. getDeviceUuid returns null until some instance has
 * been constructed.
 */
package com.belrevex.us.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceIdentity {

    protected static final String PREF_FILE_NAME = "us_device_id.xml";
    protected static final String PREF_KEY_DEVICE_ID = "device_id";
    protected static UUID deviceUuid;

    public DeviceIdentity(Context context) {
        // Double-checked: the outer test skips locking once the value is set, and the inner test
        // keeps two threads that both passed the outer one from computing it twice.
        if (deviceUuid == null) {
            synchronized (DeviceIdentity.class) {
                if (deviceUuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(
                            PREF_FILE_NAME, Context.MODE_PRIVATE);
                    final String id = prefs.getString(PREF_KEY_DEVICE_ID, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        deviceUuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(
                                context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Fall back to the telephony id (or a random one) when the
                        // android id is missing or the known shared value
                        try {
                            if (StringUtil.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                                final TelephonyManager tm = (TelephonyManager) context.getSystemService(
                                        Context.TELEPHONY_SERVICE);
                                final String deviceId = tm.getDeviceId();
                                if (deviceId != null) {
                                    // nameUUIDFromBytes is deterministic, so the same id maps to
                                    // the same UUID even if the preferences file is lost; only the
                                    // random fallback would change then.
                                    deviceUuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                                } else {
                                    deviceUuid = UUID.randomUUID();
                                }
                            } else {
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is always available on Java platforms, so this rethrow only
                            // satisfies the checked exception.
                            throw new RuntimeException(e);
                        }

                        // Write the value out to the prefs file so it persists
                        prefs.edit().putString(PREF_KEY_DEVICE_ID, deviceUuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
