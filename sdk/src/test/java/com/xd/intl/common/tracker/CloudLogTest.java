/*
 * Checks that the cloud loggers post their events to the log endpoint. After init and agreement,
 * the test fires login start, login success, login fail and a payment start. The server keeps each
 * posted log content under memory key "cloudLogs". The test waits for six entries: the four fired
 * here plus the privacy ask and agree events from init. It indexes them by name and checks shared
 * and per-event fields, then the raw request and the log client's connection pool.
 */
package com.xd.intl.common.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taptap.skynet.okhttp3.ConnectionPool;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.testing.GameRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudLogTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    @SuppressWarnings("unchecked")
    public void loggersPostTheirEventsToTheLogEndpoint() throws Exception {
        game.initAndAgree();
        XDGCoreServiceImpl bridge = new XDGCoreServiceImpl();
        LoginLogger.getInstance().loginStart();
        bridge.loginSuccessEvent();
        bridge.loginFailEvent("TapTap");
        PaymentLogger.getInstance().paymentStart("gem.1", 0);

        // The key is checked first because it is absent until the first log arrives. Six is the
        // four events fired here plus the two privacy events from init.
        GameRule.idleUntil(() -> game.server.memory.containsKey("cloudLogs")
                && ((List<String>) game.server.memory.get("cloudLogs")).size() == 6);
        Map<String, JSONObject> byName = new HashMap<>();
        for (String content : (List<String>) game.server.memory.get("cloudLogs")) {
            JSONObject log = new JSONObject(content);
            byName.put(log.getString("name"), log);
            // logid must begin with event_session_id followed directly by the event name.
            assertTrue(log.getString("logid").startsWith(log.getString("event_session_id") + log.getString("name")));
            // byName is a HashMap, so this compares with some log already stored. Every log must
            // carry the same session_uuid.
            assertEquals(byName.values().iterator().next().getString("session_uuid"), log.getString("session_uuid"));
            assertEquals("6.5.4", log.getString("sdk_version"));
            assertEquals("example-client-id", log.getString("xd_client_id"));
        }
        // no device values before the agreement is accepted; the game's calls after init carry them
        assertFalse(byName.get("sdkprotocol_privacy_ask").has("device_id"));
        assertEquals(bridge.getDid(), byName.get("sdklogin_success").getString("device_id"));
        assertEquals("sdkprotocol", byName.get("sdkprotocol_privacy_ask").getString("tag"));
        assertEquals("1", byName.get("sdkprotocol_privacy_agree").getString("popup_type"));
        String loginSession = byName.get("sdklogin_start").getString("event_session_id");
        assertFalse(loginSession.isEmpty());
        // The login start and login success share one non-empty event_session_id, linking them as
        // one attempt.
        assertEquals(loginSession, byName.get("sdklogin_success").getString("event_session_id"));
        // The reason is the platform string passed to loginFailEvent.
        assertEquals("TapTap", byName.get("sdklogin_fail").getString("event_reason"));
        assertEquals("sdklogin", byName.get("sdklogin_fail").getString("tag"));
        JSONObject charge = byName.get("sdkcharge_request");
        assertEquals("gem.1", charge.getString("product_id"));
        assertEquals("Google", charge.getString("pay_platform"));

        StandInServer.Request post = game.server.requestsTo("/logstores/sdk6-prod/track").get(0);
        assertEquals("event-tracking-global.ap-southeast-1.log.aliyuncs.com", post.host);
        assertEquals("0.6.0", post.header("x-log-apiversion"));
        // The body wraps each log in a __logs__ array, and its content is itself a JSON string.
        assertTrue(post.body, post.body.startsWith("{\"__logs__\":[{\"content\":\"{"));

        // each answer is closed, so its connection goes back to the pool
        Field instance = CloudLogHelper.class.getDeclaredField("INSTANCE");
        Field logClient = CloudLogHelper.class.getDeclaredField("logClient");
        instance.setAccessible(true);
        logClient.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) logClient.get(instance.get(null))).connectionPool();
        // The condition holds once every pooled connection is idle, which happens only when each
        // response has been closed.
        GameRule.idleUntil(() -> pool.connectionCount() > 0 && pool.idleConnectionCount() == pool.connectionCount());
    }
}
