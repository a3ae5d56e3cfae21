/*
 * Builds the Retrofit clients the SDK makes REST calls through and registers each one with the
 * Skynet singleton under a fixed name. initSkynet builds the main client, named "tds": it switches
 * hosts, adds the device and app query parameters from makeCommonQueries, sets timeouts, checks
 * server errors in responses, and then also registers the plain IP-lookup client.
 * initNoDeviceInfoRetrofit separately registers a client that carries only common headers. Both
 * choose the base URL from the release flag and the CN region flag, and state is shared only
 * through the singleton's two flags.
 */
package com.xd.intl.common.net.rest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.taptap.skynet.Skynet;
import com.taptap.skynet.logging.HttpLoggingInterceptor;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.retrofit2.Retrofit;
import com.taptap.skynet.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.xd.intl.common.net.HostManager;
import com.xd.intl.common.net.client.ArgumentsLoader;
import com.xd.intl.common.net.client.convert.NetServerErrorChecker;
import com.xd.intl.common.net.client.convert.RespInterceptor;
import com.xd.intl.common.net.converter.GsonConverterFactory;
import com.xd.intl.common.net.error.ErrorHandlerImpl;
import com.xd.intl.common.net.interceptors.ChangeHostInterceptor;
import com.xd.intl.common.net.interceptors.CommonHeadersInterceptor;
import com.xd.intl.common.net.interceptors.CommonQueriesRewriteInterceptor;
import com.xd.intl.common.net.interceptors.DynamicTimeoutInterceptor;
import com.xd.intl.common.net.interceptors.HttpEventListener;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.ArrayList;
import java.util.List;

public class SkynetInitiator {

    /**
     * Only the name is sent with requests, as the sdkVersion query value; the numeric code is not
     * read in this class.
     */
    public static final int SDK_VERSION_CODE = 6005004;
    public static final String SDK_VERSION_NAME = "6.5.4";

    /**
     * Nothing in this class changes this flag, so every initSkynet call installs host switching.
     */
    private boolean useDynamicHost = true;
    //rest服务开放接口是否注册
    public boolean isRetrofitWithDeviceInfoRegistered = false;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once, with JVM class initialisation keeping that step thread-safe.
     */
    public static SkynetInitiator getInstance() {
        return SkynetInitiator.Holder.INSTANCE;
    }

    /**
     * A bare client with no interceptors, so calls made through "xdg_auto_ip" carry no common
     * headers, queries or host switching. It is registered from initSkynet only.
     */
    private void initIpRetrofit() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        Retrofit ipRetrofit = new Retrofit.Builder()
                .baseUrl("https://ip-lookup.example")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit("xdg_auto_ip", ipRetrofit);
    }

    /**
     * Collects the values that CommonQueriesRewriteInterceptor adds to requests. Most fields are
     * read once here, so a change such as a new UID only takes effect after initSkynet runs again.
     */
    private ArgumentsLoader makeCommonQueries(Context context, String clientId, String channel) {
        String did = CurrentSessionDataManager.getInstance().getGuestUniqueID();
        // The did is the guest ID except in the CN region with a non-empty UID. For example, CN
        // with UID "u1" gives did "u1", while CN with an empty UID, or a non-CN region, keeps the
        // guest ID.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // CN: prefer the UID as did when one is available
            String uid = GUIDHelper.INSTANCE.getUID();
            if (!TextUtils.isEmpty(uid)) {
                did = uid;
            }
        }

        ArgumentsLoader.Builder builder = new ArgumentsLoader.Builder();
        // The ads ID and timestamp are given as callbacks rather than fixed values, so the loader
        // can fetch them when it needs them instead of keeping values read at build time.
        builder.argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
            @Override
            public String getGoogleAdsId() {
                return GoogleAdsIdUtils.getGoogleAdsIdSync();
            }

            @Override
            public long getTimestamp() {
                return System.currentTimeMillis();
            }
        })
                .clientId(clientId)
                .channel(channel)
                .sdkVersion(SDK_VERSION_NAME)
                .appVersionNum(DeviceUtils.getPackageVersionCode(context))
                .appVersionName(DeviceUtils.getPackageVersion(context))
                .location(DeviceUtils.getCountry(context))
                .did(did)
                .setOrigDid(GUIDHelper.INSTANCE.getUID())
                .androidId(DeviceUtils.getAndroidId(context))
                .resolution(DeviceUtils.getScreenResolution(context))
                .cpu(DeviceUtils.getCpuInfo())
                .memory(DeviceUtils.getTotalRAM())
                .platform("Android")
                .osVersion(DeviceUtils.getOSVersion())
                .brand(DeviceUtils.getDeviceName())
                .model(Build.MODEL)
                .packageName(context.getPackageName())
                .packageSignature(DeviceUtils.getPackageSignature(context));
        return builder.build();
    }

    /**
     * A client without common queries or host switching, whose logging is always off, registered
     * under its own name. It does not set isRetrofitWithDeviceInfoRegistered.
     */
    public void initNoDeviceInfoRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        builder
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new CommonHeadersInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);

        String baseUrl;

        // Four base URLs: release picks the api hosts and any other environment picks the test
        // hosts, and within each the CN region picks the -cn host and all other regions the
        // -global host. initSkynet repeats this choice.
        if (EnvHelper.isReleaseEnv()) {
            baseUrl = XDConfigManager.getInstance().isRegionTypeCN() ? "https://api-cn.example" : "https://api-global.example";
        } else {
            baseUrl = XDConfigManager.getInstance().isRegionTypeCN() ? "https://test-api-cn.example" : "https://test-api-global.example";
        }

        Retrofit noDeviceInfoRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        Skynet.getInstance().registerRetrofit("xd-cn_retrofit_without_device_info", noDeviceInfoRetrofit);
    }

    /**
     * 注册拦截器-解决动态域名
     */
    public void initSkynet(Context context, String clientId, String channel) {
        // Builds the main client. isRetrofitWithDeviceInfoRegistered turns true only once every
        // step here has finished without throwing.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies, so it is used only while debug logging is on;
        // otherwise NONE, as on the client without device info.
        loggingInterceptor.setLevel(EnvHelper.isLogDebuggable() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // HostManager is initialised with the release flag before ChangeHostInterceptor is added,
        // since that interceptor works from HostManager's state.
        if (useDynamicHost) {
            HostManager.getInstance().init(EnvHelper.isReleaseEnv());
            builder.addInterceptor(new ChangeHostInterceptor());
        }

        // OkHttp runs application interceptors in the order they are added, so the host change and
        // query rewrite happen before the timeout interceptor, and the logger sees the final
        // request.
        builder.addInterceptor(new CommonQueriesRewriteInterceptor(makeCommonQueries(context, clientId, channel)))
                .addInterceptor(new DynamicTimeoutInterceptor())
                .addInterceptor(loggingInterceptor)
                .eventListenerFactory(HttpEventListener.FACTORY);

        String baseUrl;

        if (EnvHelper.isReleaseEnv()) {
            baseUrl = XDConfigManager.getInstance().isRegionTypeCN() ? "https://api-cn.example" : "https://api-global.example";
        } else {
            baseUrl = XDConfigManager.getInstance().isRegionTypeCN() ? "https://test-api-cn.example" : "https://test-api-global.example";
        }

        // Only this client gets NetServerErrorChecker; the converter applies it when parsing
        // responses, so the IP and no-device-info clients skip this check.
        List<RespInterceptor> respInterceptors = new ArrayList<>(1);
        respInterceptors.add(new NetServerErrorChecker());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(
                                new GsonBuilder().create(), respInterceptors
                        )
                )
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create(new ErrorHandlerImpl()))
                .build();
        // The main client is registered before the IP client, and the flag is set last, so callers
        // polling it see true only after both registrations.
        Skynet.getInstance().registerRetrofit("tds", retrofit);
        initIpRetrofit();
        isRetrofitWithDeviceInfoRegistered = true;
    }

    /**
     * Holds the singleton so that it is created on the first getInstance call, not when
     * SkynetInitiator loads.
     */
    private static class Holder {
        static SkynetInitiator INSTANCE = new SkynetInitiator();
    }
}
