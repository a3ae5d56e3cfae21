/*
 * Logs each OkHttp call's lifecycle and reports per-host outcomes to HostManager. A call that ends
 * normally resets its host's weight, and a call that fails lowers it. All other callbacks only
 * log. Each listener carries an id taken from a counter shared through FACTORY.
 */
package com.xd.intl.common.net.interceptors;

import android.util.Log;

import com.taptap.skynet.okhttp3.Call;
import com.taptap.skynet.okhttp3.EventListener;
import com.taptap.skynet.okhttp3.Protocol;
import com.xd.intl.common.net.HostManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicLong;

public class HttpEventListener extends EventListener {

    public static final String TAG = "HttpEventListener";

    /**
     * One counter, starting at 1, is shared by every call created through this factory. AtomicLong
     * gives concurrent calls distinct ids.
     */
    public static final Factory FACTORY = new Factory() {
        final AtomicLong nextCallId = new AtomicLong(1L);

        public EventListener create(Call call) {
            long callId = this.nextCallId.getAndIncrement();
            return new HttpEventListener(callId);
        }
    };
    final long callId;

    HttpEventListener(long callId) {
        this.callId = callId;
    }

    @Override
    public void callEnd(Call call) {
        // callEnd fires for any completed exchange whatever its HTTP status, so an error status
        // still resets the weight.
        super.callEnd(call);
        String host = call.request().url().host();
        HostManager.getInstance().resetHostWeight(host);
        Log.d(TAG, "callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // The host comes from the call's original request, so a failure after a redirect lowers
        // the weight of the first host.
        String host = call.request().url().host();
        HostManager.getInstance().reduceWeight(host);
        Log.d(TAG, "callFailed");
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Log.d(TAG, "callStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Log.d(TAG, "connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed connect attempt only logs; the weight changes only if the whole call then
        // fails.
        Log.d(TAG, "connectFailed");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Log.d(TAG, "connectStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Log.d(TAG, "responseBodyEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        Log.d(TAG, "responseBodyStart");
    }

}
