/*
 * Small static helpers: null checks on any value, and copying a string-keyed map into a Bundle as
 * serializable entries.
 */
package com.xd.intl.common.utils;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

public class Utils {

    /**
     * 检测对象是否为null
     */
    public static <T> boolean checkIsNull(T t) {
        return (t == null);
    }

    /**
     * 检测对象是否不为null
     */
    public static <T> boolean checkNotNull(T t) {
        return (t != null);
    }

    /**
     * 将map转成Bundle对象
     */
    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> val : map.entrySet()) {
            // Each value is cast to Serializable; one that is not raises ClassCastException, is
            // logged and left out, and the loop goes on.
            try {
                bundle.putSerializable(val.getKey(), (Serializable) val.getValue());
            } catch (ClassCastException e) {
                TDSLogger.e(e.getMessage());
            }
        }
        return bundle;
    }

}
