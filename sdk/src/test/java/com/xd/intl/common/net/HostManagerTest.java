/*
 * Exercises HostManager's weighted failover between the API host and the CDN host. reduceWeight
 * charges a failure to a host, resetHostWeight restores it to full weight, and poll returns
 * whichever host is chosen at that moment.
 */
package com.xd.intl.common.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xd.intl.common.utils.XDConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {

    private static final String API = "https://api-global.example";
    private static final String CDN = "https://cdn-api-global.example";

    private static String poll() {
        return HostManager.getInstance().poll().baseUrl;
    }

    @Test
    public void failuresMoveRequestsToTheOtherHostAndSuccessRestoresIt() {
        Context app = RuntimeEnvironment.getApplication();
        XDConfigManager.getInstance().init(app, null);
        HostManager hosts = HostManager.getInstance();
        hosts.init(true);
        hosts.init(false);
        // With no failures, the primary API host is chosen.
        assertEquals(API, poll());

        hosts.reduceWeight(API);
        // One failure on API, none on CDN, so CDN now wins.
        assertEquals(CDN, poll());

        // a failure while offline is not charged to the host
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the failure charged below is ignored, and the network is
        // restored before polling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        hosts.reduceWeight(CDN);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(CDN, poll());

        hosts.reduceWeight(CDN);
        // API and CDN now have one counted failure each; equal weights choose API.
        assertEquals(API, poll());

        // equal weights go to the primary host; a reset brings the host back to full weight
        hosts.resetHostWeight(API);
        hosts.reduceWeight(API);
        // After the reset, API's new failure again leaves both hosts one failure down, so API is
        // chosen again.
        assertEquals(API, poll());
    }
}
