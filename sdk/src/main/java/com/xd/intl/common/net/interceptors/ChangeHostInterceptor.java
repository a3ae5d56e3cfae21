package com.xd.intl.common.net.interceptors;

import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.Interceptor;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.xd.intl.common.net.HostManager;

import java.io.IOException;

/**
 * Sends each request to the host HostManager ranks first (scheme, host and port are replaced; path
 * and query stay). A failed call lowers that host's weight and a successful answer resets it.
 */
public class ChangeHostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HostManager.HostInfo hostInfo = HostManager.getInstance().poll();
        HttpUrl hostUrl = HttpUrl.parse(hostInfo.baseUrl);
        if (hostUrl != null) {
            HttpUrl newUrl = request.url().newBuilder()
                    .scheme(hostUrl.scheme())
                    .host(hostUrl.host())
                    .port(hostUrl.port())
                    .build();
            request = request.newBuilder().url(newUrl).build();
        }
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            HostManager.getInstance().reduceWeight(request.url().host());
            throw e;
        }
        if (response.isSuccessful()) {
            HostManager.getInstance().resetHostWeight(request.url().host());
        }
        return response;
    }
}
