/*
 * Rewrites each outgoing OkHttp request before it is sent. It appends a fixed set of query
 * parameters captured at construction, plus values read again on every request: language, SDK
 * language, app id, country code and region. When a user access token is available, it signs the
 * rewritten URL and adds an Authorization header. Signing happens after the URL is rebuilt, so the
 * added parameters are covered by the signature.
 */
package com.xd.intl.common.net.interceptors;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.Interceptor;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.net.rest.SignHelper;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonQueriesRewriteInterceptor implements Interceptor {

    /**
     * Filled once in the constructor and never changed afterwards, so these values stay the same
     * for the interceptor's lifetime.
     */
    private final Map<String, String> commonQueryMap = new HashMap<>();

    public CommonQueriesRewriteInterceptor(ArgumentsLoader loader) {
        commonQueryMap.putAll(loader.convertToQueryMap());
    }

    /**
     * Keeps the encoded form for signing, e.g. "/v1/user?a=1", or just "/v1/user" when there is no
     * query.
     */
    public static String requestPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? path + '?' + query : path;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        HttpUrl rawUrl = request.url();
        HttpUrl.Builder builder = rawUrl
                .newBuilder();

        for (Map.Entry<String, String> entry : commonQueryMap.entrySet()) {
            // addQueryParameter appends rather than replaces, so a key already in the URL ends up
            // appearing twice.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        Locale locale;
        // On API 24 and above this takes the first entry of the user's locale list. A locale with
        // no country yields a value such as "en_".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        }else{
            locale = Locale.getDefault();
        }
        builder.addQueryParameter("lang", locale.getLanguage()+"_"+locale.getCountry());
        builder.addQueryParameter("sdkLang", Res.INSTANCE.getLang());

        String appId = XDConfigManager.getInstance().getXdConfig().appId;
        // A null or empty app id is left out instead of being sent blank.
        if(!TextUtils.isEmpty(appId)) {
            builder.addQueryParameter("appId", appId);
        }

        String countryCode = EnvHelper.getTargetCountryOrRegion();
        if(!TextUtils.isEmpty(countryCode)){
            builder.addQueryParameter("countryCode", countryCode);
        }

        if(XDConfigManager.getInstance().isRegionTypeCN()){
            builder.addQueryParameter("region", "CN");
        }

        // Built once and used for both the new request and the signature, so the two cannot
        // differ.
        HttpUrl url = builder.build();

        Request newRequest = request.newBuilder()
                .url(url)
                .build();

        Request.Builder requestBuilder = newRequest.newBuilder();
        try {
            if (GlobalUserStore.INSTANCE.isInitialized() && GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                XDAccessToken accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
                if (accessToken != null) {
                    Log.d(HttpEventListener.TAG, url.host() + "," + url.port());
                    // The signature inputs are the method, the encoded path and query, host, port,
                    // key id and MAC key.
                    String authorization = SignHelper
                            .createToken(request.method(), requestPath(url),
                                    url.host(), url.port(),
                                    accessToken.getKid(),
                                    accessToken.getMacKey());
                    requestBuilder.addHeader("Authorization", authorization);
                }
            }
        } catch (IllegalArgumentException e) {
            TDSLogger.e(e.getMessage());
        }
        // requestBuilder comes from newRequest, so the request sent carries the rewritten URL.
        return chain.proceed(requestBuilder.build());
    }


}
