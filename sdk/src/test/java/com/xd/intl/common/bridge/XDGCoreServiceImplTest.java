/*
 * Checks the bridge's initSDK with the agreement UI turned off. The first call answers success
 * JSON with the config info and shows no agreement dialog. A second call answers failure because
 * the SDK is already initialized.
 */
package com.xd.intl.common.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xd.intl.testing.GameRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class XDGCoreServiceImplTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void initSDKWithoutAgreementUIAnswersSuccessThenFailureJson() throws Exception {
        XDGCoreServiceImpl bridge = new XDGCoreServiceImpl();
        List<String> answers = new CopyOnWriteArrayList<>();
        // Turned off before initSDK, and the first answer then arrives with no
        // AgreementDialogFragment present.
        bridge.disableAgreementUI();
        bridge.initSDK(game.activity, answers::add);
        GameRule.idleUntil(() -> answers.size() == 1);
        assertNull(game.activity.getFragmentManager().findFragmentByTag("AgreementDialogFragment"));
        JSONObject first = new JSONObject(answers.get(0));
        assertTrue(first.getBoolean("success"));
        // configInfo carries the client id and the region string from init's config.
        assertEquals("example-tap-client-id", first.getJSONObject("configInfo").getString("clientId"));
        assertEquals("1", first.getJSONObject("configInfo").getString("region"));

        bridge.initSDK(game.activity, answers::add);
        GameRule.idleUntil(() -> answers.size() == 2);
        JSONObject second = new JSONObject(answers.get(1));
        assertFalse(second.getBoolean("success"));
        // Only checks that the message mentions initialized, not its exact wording.
        assertTrue(second.getString("message").contains("initialized"));
    }
}
