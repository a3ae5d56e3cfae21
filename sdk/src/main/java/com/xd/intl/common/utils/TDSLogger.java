/*
 * Writes messages to Android's log under the tag TDSLogger, prefixing each with "[TDSLogger]" and
 * no space. Debug output depends on DEBUG, which nothing here changes from true.
 */
package com.xd.intl.common.utils;

import android.util.Log;

/**
 * SDK日志
 *
 */
public class TDSLogger {

    private static final String TAG = TDSLogger.class.getSimpleName();

    static boolean isDebug() {
        return DEBUG;
    }

    private static boolean DEBUG = true;

    public static void i(String msg) {
        Log.i(TAG, "[" + TAG + "]" + msg);
    }

    public static void i(String msg, String key) {
        // The tag becomes TDSLogger-key; for example, key "pay" gives "TDSLogger-pay".
        Log.i(TAG + "-" + key, "[" + TAG + "]" + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, "[" + TAG + "]" + msg);
    }

    public static void e(String msg) {
        Log.e(TAG, "[" + TAG + "]" + msg);
    }

    public static void d(String msg) {

        if (isDebug()) {
            Log.d(TAG, "[" + TAG + "]" + msg);
        }
    }

}
