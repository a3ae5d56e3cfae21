/*
 * Supplies Retrofit with Gson-based converters. Request bodies are serialized with the Gson
 * adapter for the declared type. Response bodies are parsed with that adapter, and the factory's
 * RespInterceptor list is passed to every response converter it creates. Responses declared
 * exactly as String instead get a plain string converter, which bypasses Gson and the
 * interceptors.
 */
package com.xd.intl.common.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.okhttp3.ResponseBody;
import com.taptap.skynet.retrofit2.Converter;
import com.taptap.skynet.retrofit2.Retrofit;
import com.taptap.skynet.retrofit2.converter.StringResponseBodyConverter;
import com.xd.intl.common.net.client.convert.RespInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory: a converter which uses Gson for JSON.
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    /**
     * Held by reference, not copied here, and shared by every response converter this factory
     * creates.
     */
    private final List<RespInterceptor> interceptorList;

    /**
     * Starts with an empty list, so responses pass through no interceptors.
     */
    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
        interceptorList = new ArrayList<>();
    }

    private GsonConverterFactory(Gson gson, List<RespInterceptor> interceptors) {
        this.gson = gson;
        this.interceptorList = interceptors;
    }

    /**
     * Create an instance using a default {@link Gson} instance for conversion.
     */
    public static GsonConverterFactory create() {
        // Builds a fresh default Gson on every call.
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
    public static GsonConverterFactory create(Gson gson, List<RespInterceptor> interceptors) {
        if (gson == null) throw new NullPointerException("gson == null");
        // Null is rejected, but an empty list is accepted and behaves like create(gson).
        if (interceptors == null) throw new NullPointerException("interceptors == null");
        return new GsonConverterFactory(gson, interceptors);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Never returns null, so Retrofit does not consult any factory registered after this one
        // for request bodies.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // Only an exact String.class match takes this branch; such responses skip the
        // interceptors, so the server error checks do not run for them.
        if (type.equals(String.class)) {
            return new StringResponseBodyConverter();
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter, interceptorList);
    }
}
