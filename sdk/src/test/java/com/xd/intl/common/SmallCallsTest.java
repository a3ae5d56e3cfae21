/*
 * Checks that settings made through the core bridge reach the SDK. A missing config file name
 * makes init fail. The right name plus target region SG lets init succeed and send SG as
 * countryCode. The agreement confirmation carries the bridge's device id, the loading dialog shows
 * and hides, and only setLogDebuggable(1) turns on debug log lines.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Log;

import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SmallCallsTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    @SuppressWarnings("unchecked")
    public void bridgeSettingsTakeEffect() {
        XDGCoreServiceImpl bridge = new XDGCoreServiceImpl();
        // The assert reads the answer without waiting, so init with a missing config file must
        // answer failure before it returns.
        bridge.updateConfigFileName("Missing.json");
        final AtomicReference<String> refused = new AtomicReference<>();
        XDGSDK.init(game.activity, new XDGInitCallback() {
            @Override
            public void initCallback(boolean isSuccess, String message) {
                refused.set(isSuccess + ":" + message);
            }
        });
        assertTrue(refused.get(), refused.get().startsWith("false"));
        assertFalse(bridge.isInitialized());

        bridge.updateConfigFileName("XDConfig.json");
        bridge.setTargetCountryOrRegion("SG");
        assertTrue(game.initAndAgree().startsWith("true"));
        assertTrue(bridge.isInitialized());
        // The first init config request carries the region set through the bridge as its
        // countryCode query value.
        assertEquals("SG", game.server.requestsTo("/api/init/v1/config").get(0).query.get("countryCode"));
        // The fake server stores confirmations after init, so the test waits for the entry before
        // reading device codes.
        GameRule.idleUntil(() -> game.server.memory.containsKey("agreementConfirmations"));
        List<Map<String, Object>> confirmations = (List<Map<String, Object>>) game.server.memory.get("agreementConfirmations");
        assertEquals(bridge.getDid(), confirmations.get(0).get("deviceCode"));

        bridge.showLoading(game.activity);
        // The loading dialog is taken to be the last dialog shown.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        bridge.hideLoading();
        assertFalse(loading.isShowing());

        // only 1 turns the SDK's debug lines on
        ShadowLog.clear();
        // Flag 2 runs first, then 1, and each pass logs loginStart. Exactly one matching debug
        // line means only the pass with flag 1 logged it.
        for (int flag : new int[]{2, 1}) {
            bridge.setLogDebuggable(flag);
            LoginLogger.getInstance().loginStart();
        }
        int debugLines = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TDSLogger")) {
            debugLines += item.type == Log.DEBUG && item.msg.contains("loginStart call") ? 1 : 0;
        }
        assertEquals(1, debugLines);
    }
}
