/*
 * Checks that the SDK's tracking calls reach both TapDB and an optional module registered under
 * the XDThirdTrack service name. ThirdTrack records each event name and data map it receives in a
 * static list. TapDB records are compared only from the count taken after init, so records made by
 * init are ignored.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;

import com.tds.common.isc.IscServiceManager;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Rule
    public GameRule game = new GameRule();

    /** The optional "XDThirdTrack" module as the game would ship it: records what it is sent. */
    @IscServiceManager.Service("XDThirdTrack")
    public static class ThirdTrack {
        /**
         * Static, because IscServiceManager.register is given the class and the calls are read
         * back from it.
         */
        static final List<Object[]> CALLS = new ArrayList<>();

        public static void trackThirdEvent(String event, Map<String, Object> data) {
            CALLS.add(new Object[]{event, data});
        }
    }

    @Test
    public void trackingReachesTapDBAndTheThirdTrackModule() throws Exception {
        game.initAndAgree();
        // Registered after init, and the exact event list below shows it receives only the calls
        // made afterwards.
        IscServiceManager.register(ThirdTrack.class);
        int before = TapDB.getRecords().size();

        XDGSDK.trackRole("player-1", "Hero", "server-9", 42);
        XDGSDK.trackUser("user-1");
        XDGSDK.trackEvent("level_up");
        XDGSDK.trackAchievement();
        XDGSDK.eventCompletedTutorial();
        XDGSDK.eventCreateRole();
        // The amount 12.5 reaches TapDB's onCharge as 1250L, a hundredfold long.
        XDGTrackerManager.getInstance().trackPaymentSuccess("gem.1", "12.5", "order-1", "USD");
        // trackPurchaseEvent adds no TapDB record. It reaches only the module, as TDSG_ADJ_REVENUE
        // with revenue 3.99.
        XDGTrackerManager.getInstance().trackPurchaseEvent("order-2", "gem.2", "3.99", "EUR", "1");

        List<List<Object>> tapDB = TapDB.getRecords();
        // trackRole gives setServer and setLevel, and the achievement is tracked under
        // tds_archivement. The tutorial and create-role events leave no TapDB record.
        assertEquals(Arrays.asList(
                Arrays.<Object>asList("setServer", "server-9"),
                Arrays.<Object>asList("setLevel", 42),
                Arrays.<Object>asList("setUser", "user-1"),
                Arrays.asList("trackEvent", "level_up", null),
                Arrays.asList("trackEvent", "tds_archivement", null),
                Arrays.<Object>asList("onCharge", "order-1", "gem.1", 1250L, "USD", "")),
                tapDB.subList(before, tapDB.size()));

        List<String> events = new ArrayList<>();
        for (Object[] call : ThirdTrack.CALLS) {
            events.add((String) call[0]);
        }
        // There is one event per call, in call order, so trackRole sends tds_user and trackUser
        // sends tds_user_with_id.
        assertEquals(Arrays.asList("tds_user", "tds_user_with_id", "level_up", "tds_archivement",
                "tds_tutorial_completion", "tds_create_role", "tds_payment_success", "TDSG_ADJ_REVENUE"), events);
        // The role event's map carries the role id, name and server under tds_key_ names.
        Map<?, ?> role = (Map<?, ?>) ThirdTrack.CALLS.get(0)[1];
        assertEquals("player-1", role.get("tds_key_role_id"));
        assertEquals("Hero", role.get("tds_key_role_name"));
        assertEquals("server-9", role.get("tds_key_server_id"));
        assertEquals("3.99", ((Map<?, ?>) ThirdTrack.CALLS.get(7)[1]).get("xdg_key_revenue"));
    }
}
