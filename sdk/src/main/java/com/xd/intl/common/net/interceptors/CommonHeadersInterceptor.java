package com.xd.intl.common.net.interceptors;

import com.taptap.skynet.okhttp3.Interceptor;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.xd.intl.common.net.rest.SkynetInitiator;

import java.io.IOException;

/**
 * Adds the headers every request carries. No device information is added here (the client
 * without device info uses it).
 */
public class CommonHeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("sdkVer", SkynetInitiator.SDK_VERSION_NAME)
                .header("pt", "Android")
                .build();
        return chain.proceed(request);
    }
}
