package com.tds.common.utils;

import android.content.Context;

/**
 * Stand-in for the platform SDK's SharedPreferences holder: initialize keeps the application
 * context its stores open SharedPreferences with; inited tells whether that has happened.
 */
public class SP {
    private static volatile Context sContext;

    public static boolean inited() {
        return sContext != null;
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
