/*
 * Checks each parsed JSON response body and throws XDGError when it reports a failure, returning
 * normally otherwise. invoke accepts two shapes: a "success" flag with the error fields nested
 * under "data", or a top-level "code" where any value other than 200 is a failure. A body with
 * neither field is rejected. For the code shape, the "data" object is turned by parseErrorData
 * into plain Java maps, arrays and values and attached to the error. A failure while doing that is
 * swallowed, so the original error is still thrown.
 */
package com.xd.intl.common.net.client.convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.utils.TDSLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state, so one instance can check any number of responses.
 */
public class NetServerErrorChecker implements RespInterceptor {
    public NetServerErrorChecker() {
    }

    /**
     * Turns a JSON object into nested maps, arrays of maps or plain values, and plain values.
     * Returns null for an empty object, and also when any step throws, since the catch covers the
     * whole walk.
     */
    private Map<String, Object> parseErrorData(JsonObject data) {
        try {
            Set<Map.Entry<String, JsonElement>> entrySet = data.entrySet();
            if (entrySet != null && entrySet.size() > 0) {
                Map<String, Object> errorDataMap = new HashMap<>(entrySet.size());
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String key = entry.getKey();
                    JsonElement element = entry.getValue();
                    if (element.isJsonObject()) {
                        JsonObject elementObject = element.getAsJsonObject();
                        // Nested objects recurse, so an empty nested object is stored as null
                        // under its key.
                        errorDataMap.put(key, parseErrorData(elementObject));
                    } else if (element.isJsonArray()) {
                        JsonArray array = element.getAsJsonArray();
                        // An empty array adds no entry at all, so its key is missing from the map.
                        if (array != null && array.size() > 0) {
                            Object[] objs = new Object[array.size()];
                            for (int i = 0; i < array.size(); i++) {
                                // An element is an object or a plain value; anything else (a
                                // nested array, null) throws, and the whole result becomes null.
                                JsonElement item = array.get(i);
                                objs[i] = item.isJsonPrimitive() ? parseJsonPrimitive(item.getAsJsonPrimitive()) : parseErrorData(item.getAsJsonObject());
                            }
                            errorDataMap.put(key, objs);
                        }
                    } else if (element.isJsonPrimitive()) {
                        JsonPrimitive primitive = element.getAsJsonPrimitive();
                        errorDataMap.put(key, parseJsonPrimitive(primitive));
                    } else { // jsonNull
                        // Stores Gson's JsonNull object itself rather than a Java null, so readers
                        // of the map see a Gson type for JSON null.
                        errorDataMap.put(key, element.getAsJsonNull());
                    }
                }
                return errorDataMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TDSLogger.e("parse error data failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Numbers stay as a plain Number without being narrowed to int or double, so the reader of the
     * map chooses how to read them.
     */
    private Object parseJsonPrimitive(JsonPrimitive primitive) {
        if (primitive.isString()) {
            return primitive.getAsString();
        } else if (primitive.isNumber()) {
            return primitive.getAsNumber();
        } else if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        return null;
    }


    /**
     * 检查请求返回的格式：
     * 有 success 字段时，success 为 false 则从 data 中取 code 错误码，msg 错误信息，detail 详细错误
     * 否则先检查 code 是否为 200，然后 code 获取错误码，msg 获取错误信息，detail 获得详细错误
     */
    @Override
    public void invoke(JsonObject jsonObject) {
        if (jsonObject.has("success")) {
            // A true flag returns at once and nothing else is checked, even when a "code" field is
            // present.
            boolean success = jsonObject.get("success").getAsBoolean();
            if (!success) {
                // Defaults cover a missing "data" or missing fields: for example,
                // {"success":false} throws XDGError(9999, "", "").
                int code = 9999;
                JsonObject dataObject;
                String msg = "";
                String detail = "";
                // A null or non-object "data" is read like a missing one.
                if (jsonObject.has("data") && jsonObject.get("data").isJsonObject()) {
                    dataObject = jsonObject.getAsJsonObject("data");
                    if (dataObject.has("code")) {
                        code = dataObject.get("code").getAsInt();
                    }

                    if (dataObject.has("msg")) {
                        msg = dataObject.get("msg").getAsString();
                    }

                    if (dataObject.has("detail")) {
                        detail = dataObject.get("detail").getAsString();
                    }
                }
                throw new XDGError(code, msg, detail);
            }
        } else if (jsonObject.has("code")) {
            int code = jsonObject.get("code").getAsInt();
            String msg = "";
            String detail = "";
            if (jsonObject.has("msg")) {
                msg = jsonObject.get("msg").getAsString();
            }

            if (jsonObject.has("detail")) {
                detail = jsonObject.get("detail").getAsString();
            }
            // For example, {"code":200} returns normally, while {"code":403,"msg":"x"} throws
            // XDGError(403, "x", "").
            if (code != 200) {
                XDGError xdgError = new XDGError(code, msg, detail);
                // A "data" value that is not an object makes getAsJsonObject throw; the catch
                // still lets the error be thrown, just without a data map.
                if(jsonObject.has("data")) {
                    try {
                        JsonObject dataObject = jsonObject.getAsJsonObject("data");
                        xdgError.setErrorDataMap(parseErrorData(dataObject));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                throw xdgError;
            }
        } else {
            // Uses the two-argument constructor, so no detail is given.
            throw new XDGError(9999, "illegal response");
        }
    }
}
