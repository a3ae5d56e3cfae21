package com.tds.common.utils;

import android.text.TextUtils;

/** Stand-in for the platform SDK's argument checks: they throw on bad input. */
public class Preconditions {

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String checkStringNotEmpty(String string, String message) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
        return string;
    }
}
