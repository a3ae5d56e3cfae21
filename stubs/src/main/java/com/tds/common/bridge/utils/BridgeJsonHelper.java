package com.tds.common.bridge.utils;

import com.google.gson.Gson;

/** Stand-in for the platform SDK's bridge JSON helper: turns a result object into the JSON string a bridge answers with. */
public class BridgeJsonHelper {
    private static final Gson GSON = new Gson();

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
