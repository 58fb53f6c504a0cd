/*
 * Returns a per-install id kept in preferences under DEVICE_UUID, creating and storing a random
 * UUID only when the stored value is empty.
 */
package com.evvanex.android.util;

import android.content.Context;

import com.evvanex.android.lib.PreferenceStore;

import java.util.UUID;

/**
 * A random id made on first use and stored, so every later call (and start) returns the same one.
 */
public class DeviceUuid {
    public static synchronized String generate(Context context) {
        PreferenceStore prefs = new PreferenceStore(context);
        String uuid = prefs.getString("DEVICE_UUID", "");
        // The check and the store run under the class lock, so two first calls in one process
        // cannot store two different ids.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.putString("DEVICE_UUID", uuid);
        }
        return uuid;
    }
}
