/*
 * Collects tracking events and posts each one as JSON to a remote log store. init creates the
 * singleton, builds the HTTP client, draws a session UUID and fills the app-level common
 * properties, and initImmutableProperties later adds device info. logEvent hands a
 * CloudLogProperties to uploadLog. On an io thread, uploadLog merges in the common properties and
 * a timestamp, plus device info and per-event values once device info exists, then wraps the map
 * in a JSON envelope and posts it to an endpoint chosen by region and release environment. The
 * result is observed on the main thread, where the passed properties object is cleared.
 */
package com.xd.intl.common.tracker.aliyun;

import android.content.Context;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.logging.HttpLoggingInterceptor;
import com.taptap.skynet.okhttp3.MediaType;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.okhttp3.Response;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.utils.NetworkUtil;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.rest.SkynetInitiator;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudLogHelper {
    private static volatile CloudLogHelper INSTANCE;
    /**
     * uploadLog picks the CN pair when the region is CN and the global pair otherwise, and within
     * each pair it uses the prod endpoint only in a release environment.
     */
    private static final String CN_REPORT_TEST_URL = "https://event-tracking-cn.cn-beijing.log.aliyuncs.com/logstores/sdk6-test/track";
    private static final String CN_REPORT_PROD_URL = "https://event-tracking-cn.cn-beijing.log.aliyuncs.com/logstores/sdk6-prod/track";

    private static final String GLOBAL_REPORT_TEST_URL = "https://event-tracking-global.ap-southeast-1.log.aliyuncs.com/logstores/sdk6-test/track";
    private static final String GLOBAL_REPORT_PROD_URL = "https://event-tracking-global.ap-southeast-1.log.aliyuncs.com/logstores/sdk6-prod/track";

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Drawn once in init and copied into immutableCommonPropertiesMap, so every upload from this
     * helper carries the same session_uuid.
     */
    private String session_uuid = "";
    /**
     * Starts at 0, so the first event that gets mutable properties is sent with index "1".
     */
    private long eventIndex = 0L; // 事件索引，每次生成可变属性时递增

    private final Context context;
    private OkHttpClient logClient;
    /**
     * Filled once by init and merged into every upload; xd_client_id and channel are added only
     * when non-empty.
     */
    private final Map<String, Object> immutableCommonPropertiesMap = new HashMap<>(7);
    /**
     * Empty until initImmutableProperties runs; uploadLog also adds the mutable per-event
     * properties only once this map is non-empty.
     */
    private final Map<String, Object> immutableDeviceInfoPropertiesMap = new HashMap<>(6);

    /**
     * Static, so it outlives user changes: each upload that builds mutable properties refreshes it
     * from the signed-in user, and it is reused as login_type when no user is present.
     */
    public static String lastLoginType = "";

    private CloudLogHelper(Context context) {
        // Keeping the application context means the singleton holds no Activity; every system
        // lookup below goes through it.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds per-event values. It runs once per upload, and only after initImmutableProperties.
     * Uploads run on io threads at once, so it is synchronized for the index and cached values.
     */
    private synchronized Map<String, Object> generateCommonMutableProperties() {
        Map<String, Object> ret = new HashMap<>();

        //界面设置默认是竖屏，只有横屏的时候才设置
        String orientation = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait";
        ret.put(CloudLogProperties.ORIENTATION, orientation);

        int width, height;
        // getScreenSize yields {width, height}; both are sent as strings, e.g. 1080 and 2400
        // become "1080" and "2400".
        int[] wh = DeviceUtils.getScreenSize(context);
        width = wh[0];
        height = wh[1];
        ret.put(CloudLogProperties.WIDTH, Integer.toString(width));
        ret.put(CloudLogProperties.HEIGHT, Integer.toString(height));
        ret.put(CloudLogProperties.LANG, Locale.getDefault().getLanguage());
        ret.put(CloudLogProperties.NETWORK, NetworkUtil.getNetworkType(context));

        // 安卓ID
        ret.put(CloudLogProperties.ANDROID_ID, DeviceUtils.getAndroidId(context));
        ret.put(CloudLogProperties.GOOGLE_ID, GoogleAdsIdUtils.getGoogleAdsIdSync());

        // The increment happens inside the lock, so concurrent uploads each get a distinct index,
        // numbered in the order they reach this method rather than the order they were logged.
        eventIndex += 1;
        ret.put(CloudLogProperties.EVENT_INDEX, Long.toString(eventIndex));

        XDGUser xdUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        // With no signed-in user, account is left out while login_type falls back to the last type
        // seen.
        if (xdUser != null) {
            ret.put(CloudLogProperties.ACCOUNT, xdUser.getId());
            CloudLogHelper.lastLoginType = xdUser.getLoginTypeEntryName() == null ? "" : xdUser.getLoginTypeEntryName();
        }
        ret.put(CloudLogProperties.LOGIN_TYPE, CloudLogHelper.lastLoginType == null ? "" : CloudLogHelper.lastLoginType);

        // The lookup by service name runs only while the cached UID is empty, so a failed, null or
        // empty result is retried on the next upload, and a non-empty one is kept from then on.
        if (TextUtils.isEmpty(mAppsFlyerUID)) {
            try {
                mAppsFlyerUID = (String) IscServiceManager.service("XDThirdTrack")
                        .method("getAppsFlyerUID")
                        .call(context);

            } catch (IscException e) {
                TDSLogger.w("getAppsFlyerUID error: " + e.getMessage());
            }
        }

        ret.put(CloudLogProperties.APPSFYLER_UID, mAppsFlyerUID == null ? "" : mAppsFlyerUID);

        try {
            // Battery capacity is sent as a percentage string; any failure here only leaves the
            // battery key out.
            ret.put(CloudLogProperties.BATTERY, Integer.toString(((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private void generateImmutableCommonProperties() {
        // session_uuid must already be set, which is why init assigns it before calling this.
        immutableCommonPropertiesMap.put(CloudLogProperties.SESSION_UUID, session_uuid);
        immutableCommonPropertiesMap.put(CloudLogProperties.SOURCE, "client");
        immutableCommonPropertiesMap.put(CloudLogProperties.OS, "Android");
        immutableCommonPropertiesMap.put(CloudLogProperties.APP_VERSION, DeviceUtils.getPackageVersion(context));
        immutableCommonPropertiesMap.put(CloudLogProperties.SDK_VERSION, SkynetInitiator.SDK_VERSION_NAME);

        TapSdkConfig tapSdkConfig = XDConfigManager.getInstance().getXdConfig().tapSdkConfig;
        String xdClientId = XDConfigManager.getInstance().getXDClientId();
        String channel = "";
        // With no tap config the channel stays empty, and the channel key is then omitted.
        if (tapSdkConfig != null) {
            channel = tapSdkConfig.tapDBConfig.channel;
        }
        if (!TextUtils.isEmpty(xdClientId)) {
            immutableCommonPropertiesMap.put("xd_client_id", xdClientId);
        }
        if (!TextUtils.isEmpty(channel)) {
            immutableCommonPropertiesMap.put(CloudLogProperties.CHANNEL, channel);
        }
    }

    private void generateImmutableProperties() {
        // Only the first call fills the map, so device id, OS and hardware values are read once
        // and later calls keep them.
        if (immutableDeviceInfoPropertiesMap.isEmpty()) {
            immutableDeviceInfoPropertiesMap.put(CloudLogProperties.DEVICE_ID, CurrentSessionDataManager.getInstance().getGuestUniqueID());
            immutableDeviceInfoPropertiesMap.put(CloudLogProperties.OS_VERSION, DeviceUtils.getOSVersion());
            immutableDeviceInfoPropertiesMap.put(CloudLogProperties.BRAND, DeviceUtils.getDeviceBrand());
            immutableDeviceInfoPropertiesMap.put(CloudLogProperties.MODEL, DeviceUtils.getDeviceModel());

            String carrier = DeviceUtils.getCarrier(context);
            immutableDeviceInfoPropertiesMap.put(CloudLogProperties.PROVIDER, carrier);
            immutableDeviceInfoPropertiesMap.put(CloudLogProperties.STRUCTURE, DeviceUtils.getCPUAbi());
        }
    }

    /**
     * Only init calls this, and it already holds the class lock, so the inner check is a second
     * guard.
     */
    private static CloudLogHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CloudLogHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CloudLogHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Synchronized and gated on INSTANCE, so repeat calls do nothing. A null context returns
     * before anything is created, which leaves logEvent reporting that the helper is not
     * initialized.
     */
    public static synchronized void init(Context context) {
        if (INSTANCE == null) {
            if (context == null) {
                TDSLogger.e("illegal params \"context\", please check!");
                return;
            }
            CloudLogHelper logHelper = getInstance(context);
            logHelper.initClient();
            logHelper.session_uuid = UUID.randomUUID().toString();
            logHelper.generateImmutableCommonProperties();
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("CloudLogHelper init call: " + logHelper.session_uuid);
            }
        }
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // With level NONE the interceptor is attached but writes no request or response logs.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(interceptor);
        logClient = builder.build();
    }

    // 生成设备信息等相对不变的属性，仅在为空时生成一次
    public static void initImmutableProperties() {
        // Requires init first. Until this runs, uploads carry only the common properties and the
        // timestamp.
        INSTANCE.generateImmutableProperties();
    }

    public static void logEvent(CloudLogProperties properties) {
        // An event logged before init is dropped with an error log, not queued.
        if (INSTANCE == null) {
            TDSLogger.e("track method called error, CloudLogHelper not initialized yet, please call init method first");
        } else {
            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("CloudLogHelper logEvent call");
            }
            INSTANCE.uploadLog(properties);
        }
    }

    private JSONObject makeUploadJsonObject(CloudLogProperties properties) throws JSONException{
        JSONObject data = new JSONObject();
        JSONArray logs = new JSONArray();

        JSONObject log = new JSONObject();

        // The whole property map is serialized into one string, e.g.
        // {"__logs__":[{"content":"{\"name\":\"sdklogin_start\",...}"}]}.
        log.put("content", new JSONObject(properties.getLogProperties()).toString());
        logs.put(log);

        if(logs.length() > 0) data.put("__logs__", logs);

        return data;
    }

    private void uploadLog(CloudLogProperties properties) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // If the client is not built yet, nothing is posted and the result is false.
                if (logClient != null) {
                    // The merge order sets precedence: common properties, then time, then device
                    // info, then mutable values, each overwriting caller keys of the same name.
                    properties.putAll(immutableCommonPropertiesMap); // 设置不可变的通用属性（不会变化的）
                    properties.set(CloudLogProperties.TIME, Long.toString(System.currentTimeMillis())); // 设置时间
                    if (immutableDeviceInfoPropertiesMap.size() > 0) {
                        properties.putAll(immutableDeviceInfoPropertiesMap); // 设置不可变的设备信息属性（相对不会变化的）
                        properties.putAll(generateCommonMutableProperties()); // 设置可变的通用属性（会变化的）
                    }

                    try {
                        JSONObject content = makeUploadJsonObject(properties);
                        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, content.toString());
                        String url;
                        // For example, a CN region outside a release environment posts to the CN
                        // test endpoint.
                        if (XDConfigManager.getInstance().isRegionTypeCN()) {
                            url = EnvHelper.isReleaseEnv() ? CN_REPORT_PROD_URL : CN_REPORT_TEST_URL;
                        } else {
                            url = EnvHelper.isReleaseEnv() ? GLOBAL_REPORT_PROD_URL : GLOBAL_REPORT_TEST_URL;
                        }
                        Request request = new Request.Builder()
                                .url(url)
                                .addHeader("x-log-apiversion", "0.6.0")
                                .post(body)
                                .build();

                        // A blocking call, which runs on an io thread because of subscribeOn
                        // below.
                        Response response = logClient.newCall(request).execute();
                        // Only the status is read, so the body is closed at once and the
                        // connection goes back to the pool.
                        response.close();
                        // isSuccessful is true only for 2xx codes; any other code is logged with
                        // its code and message and reported as false.
                        if (response.isSuccessful()) {
                            subscriber.onNext(true);
                        } else {
                            TDSLogger.e("uploadLog failed: code: " + response.code() + ", message: "
                                    + response.message());
                            subscriber.onNext(false);
                        }
                    } catch (Exception e) {
                        // Network and JSON failures end here as false, so the error handler below
                        // sees only errors thrown outside this block.
                        e.printStackTrace();
                        TDSLogger.e("uploadLog error: " + e.getMessage());
                        subscriber.onNext(false);
                    }
                } else {
                    subscriber.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Runs on the main thread after success or failure alike, emptying the
                        // caller's object, so a caller that reuses it after logEvent finds it
                        // cleared.
                        properties.clear();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only errors that escape the upload block reach here, and the properties
                        // are then left uncleared.
                        TDSLogger.e("uploadLog failed: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Cache for the UID fetched in generateCommonMutableProperties; it stays empty until a lookup
     * returns a non-empty value.
     */
    private String mAppsFlyerUID = "";

}
