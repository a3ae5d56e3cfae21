/*
 * Fetches the Google advertising id and caches the last one obtained in a volatile static field.
 * The async form wraps the fetch in an Observable that runs on subscription. The sync form returns
 * the cached value when it has one and fetches only otherwise.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taptap.reactor.Observable;

import java.util.concurrent.Callable;

/**
 * Google 广告 ID。取不到（无 Google Play 服务、在主线程调用等）不算错误，返回空串
 */
public class GoogleAdsIdUtils {

    private static volatile String sGoogleAdsId;

    public static Observable<String> fetchGoogleAdsIdAsync(final Context context) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                return fetchGoogleAdsId(context);
            }
        });
    }

    /**
     * 已取到过则直接返回，否则在当前线程获取一次
     */
    public static String getGoogleAdsIdSync() {
        if (!TextUtils.isEmpty(sGoogleAdsId)) {
            return sGoogleAdsId;
        }
        // Uses the application context from LifeUtil and does the blocking lookup on the calling
        // thread.
        return fetchGoogleAdsId(LifeUtil.getApp());
    }

    private static String fetchGoogleAdsId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null && !TextUtils.isEmpty(info.getId())) {
                sGoogleAdsId = info.getId();
            }
        } catch (Throwable ignored) {
            // no ads id
        }
        // A failed fetch still returns an id cached by an earlier call, and returns "" when none
        // was ever obtained.
        return sGoogleAdsId == null ? "" : sGoogleAdsId;
    }
}
