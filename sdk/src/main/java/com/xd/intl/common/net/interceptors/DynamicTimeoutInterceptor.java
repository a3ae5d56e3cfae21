/*
 * Acts as an okhttp interceptor that checks one control header on each request. When the header is
 * absent or empty, the request passes through unchanged. When it can't be parsed, only the header
 * is stripped. When it holds a whole number, that number sets the chain's timeouts.
 */
package com.xd.intl.common.net.interceptors;

import android.text.TextUtils;

import com.taptap.skynet.okhttp3.Interceptor;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Per-request timeouts: a request that carries the header {@link #HEADER_TIMEOUT} (seconds) gets
 * that connect/read/write timeout instead of the client's; the header is not sent on.
 */
public class DynamicTimeoutInterceptor implements Interceptor {

    public static final String HEADER_TIMEOUT = "Dynamic-Timeout";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String timeout = request.header(HEADER_TIMEOUT);
        if (TextUtils.isEmpty(timeout)) {
            return chain.proceed(request);
        }
        int seconds;
        try {
            // Surrounding whitespace is trimmed, so " 30 " gives 30 seconds; "1.5" or "abc" throw,
            // and the request then keeps the client's timeouts.
            seconds = Integer.parseInt(timeout.trim());
        } catch (NumberFormatException e) {
            return chain.proceed(request.newBuilder().removeHeader(HEADER_TIMEOUT).build());
        }
        // The same number is used for all three timeouts, so 30 sets connect, read and write to 30
        // seconds each.
        return chain.withConnectTimeout(seconds, TimeUnit.SECONDS)
                .withReadTimeout(seconds, TimeUnit.SECONDS)
                .withWriteTimeout(seconds, TimeUnit.SECONDS)
                .proceed(request.newBuilder().removeHeader(HEADER_TIMEOUT).build());
    }
}
