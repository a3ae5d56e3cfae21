package com.tds.common.utils;

import android.content.Context;

/** Stand-in for the platform SDK's UI helpers: dp to px. */
public class UIUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
