/*
 * Hands out one random UUID per installation, created lazily and stored under a single preferences
 * key.
 */
package com.example.aplicatie;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * UUID-ul stabil al instalării, trimis ca device_uuid / X-Device-UUID. It lives in its own
 * preferences file, which logout (it clears APP_PREFS) leaves alone.
 */
public final class DeviceUuidManager {

    private static final String PREFS_NAME = "device_identity";
    private static final String KEY_UUID = "device_uuid";

    private DeviceUuidManager() {}

    /** Creates the UUID on the first call and returns the same one afterwards, from any thread. */
    public static synchronized String getOrCreate(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        // An empty stored value is treated like a missing one and replaced.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so together with the synchronized method a second
            // caller always reads the saved UUID instead of creating another.
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
