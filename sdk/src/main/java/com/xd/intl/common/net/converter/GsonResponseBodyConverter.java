package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.taptap.skynet.okhttp3.ResponseBody;
import com.taptap.skynet.retrofit2.Converter;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.io.IOException;
import java.util.List;

/**
 * Reads a JSON response: every RespInterceptor sees the whole object first (and may throw), then
 * the "data" member is converted when the object has one, else the whole body.
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final List<RespInterceptor> interceptorList;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, List<RespInterceptor> interceptorList) {
        this.gson = gson;
        this.adapter = adapter;
        this.interceptorList = interceptorList;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(value.string());
            if (element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                for (RespInterceptor interceptor : interceptorList) {
                    interceptor.invoke(jsonObject);
                }
                // 业务数据在 data 中
                if (jsonObject.has("data")) {
                    element = jsonObject.get("data");
                }
            }
            return adapter.fromJsonTree(element);
        } finally {
            value.close();
        }
    }
}
