/*
 * Converts between JSON and objects through one shared Gson instance with default settings.
 */
package com.xd.intl.common.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * null、空串或无法解析的 JSON 返回 null
     */
    public static <T> T json2Obj(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            TDSLogger.w("json2Obj error: " + e.getMessage());
            return null;
        }
    }

    public static String obj2Json(Object obj) {
        // A null obj gives the string "null".
        return GSON.toJson(obj);
    }
}
