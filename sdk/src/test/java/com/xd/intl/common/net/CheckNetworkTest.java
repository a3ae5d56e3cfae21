/*
 * Checks that CheckNetworkManager.checkNetwork, after init, sends a connectivity test to each API
 * host and reports each as a tracker event. probes keeps only tracked events that carry a
 * NetworkStateModel. The test waits for two of them, then compares the hosts named in the events
 * with those in the server's request log.
 */
package com.xd.intl.common.net;

import static org.junit.Assert.assertEquals;

import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.NetworkStateModel;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckNetworkTest {

    @Rule
    public GameRule game = new GameRule();

    private static List<TdsTrackerManager.TrackerEvent> probes() {
        List<TdsTrackerManager.TrackerEvent> found = new ArrayList<>();
        for (TdsTrackerManager.TrackerEvent event : TdsTrackerManager.getTrackedEvents()) {
            // Events tracked during init have no network state and are skipped, so only probe
            // results are counted.
            if (event.networkStateModel != null) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void networkCheckProbesEachApiHostAndReportsIt() {
        game.initAndAgree();
        CheckNetworkManager.getInstance().checkNetwork();
        // The probes run off the main thread, so the looper is idled until both reports arrive.
        GameRule.idleUntil(() -> probes().size() == 2);

        HashSet<String> hosts = new HashSet<>();
        for (TdsTrackerManager.TrackerEvent event : probes()) {
            NetworkStateModel probe = event.networkStateModel;
            hosts.add(probe.host);
            assertEquals(2, event.trackerType);
            assertEquals(200, probe.httpCode);
            // Every probe must share the first probe's sessionId, tying the two reports to one
            // check.
            assertEquals(probes().get(0).networkStateModel.sessionId, probe.sessionId);
        }
        assertEquals(new HashSet<>(Arrays.asList("https://api-global.example", "https://cdn-api-global.example")), hosts);
        hosts.clear();
        for (standin.StandInServer.Request request : game.server.requestsTo("/network/v1/connectivityTest")) {
            hosts.add(request.host);
        }
        // The server logs bare host names, while the events above keep the scheme.
        assertEquals(new HashSet<>(Arrays.asList("api-global.example", "cdn-api-global.example")), hosts);
    }
}
