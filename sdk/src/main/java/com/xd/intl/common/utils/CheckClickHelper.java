/*
 * Throttles clicks through one static timestamp shared by all callers.
 */
package com.xd.intl.common.utils;

public class CheckClickHelper {

    private static final long MIN_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * 距上次有效点击不足 500ms 时返回 true（该次点击应被忽略）
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        // Rejected taps leave the timestamp alone, so taps every 300 ms pass at 0, 600 and 1200
        // ms.
        lastClickTime = now;
        return false;
    }
}
