package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in for the platform SDK's device fingerprint: one random id per install, kept in SharedPreferences. */
public enum GUIDHelper {
    INSTANCE;

    private static final String PREFS = "tds_common_guid";
    private static final String KEY_GUID = "guid";

    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_GUID, null) == null) {
            prefs.edit().putString(KEY_GUID, UUID.randomUUID().toString()).apply();
        }
    }
}
