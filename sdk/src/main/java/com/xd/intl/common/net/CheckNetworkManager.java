/*
 * Runs a one-time connectivity probe against the region's API hosts and reports each result to the
 * tracker. checkNetwork picks the hosts by region, shares one session ID across them, and hands
 * each host to doCheck, which subscribes to checkServer on the io scheduler. checkServer times a
 * plain GET of the connectivity path. doCheck turns the outcome into a network-state event, sent
 * only outside the CN region.
 */
package com.xd.intl.common.net;

import android.os.SystemClock;

import com.taptap.reactor.Observable;
import com.taptap.reactor.Subscriber;
import com.taptap.reactor.functions.Action1;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.okhttp3.HttpUrl;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.NetworkStateModel;
import com.xd.intl.common.entities.CheckNetworkResponse;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CheckNetworkManager {

    /**
     * Created on the first probe and reused for all later requests.
     */
    private OkHttpClient okHttpClient = null;
    /**
     * Set once the probes are scheduled, not when they finish, so later checkNetwork calls return
     * at once even if every probe failed.
     */
    public boolean checked = false;

    private OkHttpClient getApiClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static CheckNetworkManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The nested holder creates the single instance when getInstance first touches it.
     */
    static class Holder {
        static CheckNetworkManager INSTANCE = new CheckNetworkManager();
    }

    public void checkNetwork() {
        if (checked){
            return;
        }
        TDSLogger.i("Check Network");
        List<String> host;
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            host = Arrays.asList("https://api-cn.example",
                    "https://api-cn.example");
        } else {
            host = Arrays.asList("https://api-global.example",
                    "https://cdn-api-global.example");
        }
        // Device UID joined with a random UUID, so the reports from all hosts in one run share an
        // ID that differs from any other run.
        final String sessionID = GUIDHelper.INSTANCE.getUID() + UUID.randomUUID();
        // Each doCheck returns as soon as it subscribes; the requests run on io threads, so this
        // loop does not block.
        for (String hostName : host) {
            doCheck(sessionID, hostName);

        }
        checked = true;
    }

    private void doCheck(final String sessionID, final String server) {
        checkServer(server).subscribeOn(Schedulers.io()).subscribe(new Action1<CheckNetworkResponse>() {
            @Override
            public void call(CheckNetworkResponse checkNetworkResponse) {
                // The region is read again when the response arrives; only non-CN regions are
                // reported, with tracker type 2.
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    TdsTrackerManager.TrackerEvent sendEvent = new TdsTrackerManager.TrackerEvent()
                            .withNetworkStateModel(new NetworkStateModel()
                                    .withHttpCode(checkNetworkResponse.response.code())
                                    .withSessionId(sessionID)
                                    .withDelay(checkNetworkResponse.delay)
                                    .withHost(server));
                    TdsTrackerManager.getInstance().withTrackerType(2)
                            .withTrackerEvent(sendEvent)
                            .track();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any exception from checkServer lands here, and the delay is reported as 0
                // because no full round trip was timed.
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    // 9999 marks a failed connectivity request
                    TdsTrackerManager.TrackerEvent sendEvent = new TdsTrackerManager.TrackerEvent()
                            .withNetworkStateModel(new NetworkStateModel()
                                    .withHttpCode(9999)
                                    .withSessionId(sessionID)
                                    .withDelay(0L)
                                    .withHost(server));
                    TdsTrackerManager.getInstance().withTrackerType(2)
                            .withTrackerEvent(sendEvent)
                            .track();
                }
            }
        });
    }

    private Observable<CheckNetworkResponse> checkServer(final String baseUrl) {

        return Observable.create(new Observable.OnSubscribe<CheckNetworkResponse>() {
            @Override
            public void call(Subscriber<? super CheckNetworkResponse> subscriber) {
                HttpUrl httpUrl = HttpUrl.parse(baseUrl + "/network/v1/connectivityTest");
                Request request = new Request.Builder()
                        .url(httpUrl).build();
                // elapsedRealtime is monotonic, so wall-clock changes do not skew the delay; it
                // covers the blocking call plus close, e.g. start 1000 ms and end 1180 ms give
                // 180.
                long startTime = SystemClock.elapsedRealtime();
                try {
                    Response response = getApiClient().newCall(request).execute();
                    // Only the status code is read, so the body is closed and the connection freed.
                    response.close();
                    long endTime = SystemClock.elapsedRealtime();
                    subscriber.onNext(new CheckNetworkResponse(response, endTime - startTime));
                }catch (Exception e){
                    // Network and I/O errors from execute go out as onError, which doCheck reports
                    // with code 9999.
                    subscriber.onError(e);
                }

            }
        });
    }
}
