/*
 * Tells whether an Activity can still be used: a null, finishing or destroyed activity counts as
 * not alive, and isActivityAlive is the exact negation.
 */
package com.xd.intl.common.utils;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isActivityAlive(Activity activity) {
        return !isActivityNotAlive(activity);
    }

    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

}
