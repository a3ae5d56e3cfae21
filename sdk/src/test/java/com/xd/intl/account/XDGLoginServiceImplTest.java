package com.xd.intl.account;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.ui.AccountSignInFragment;
import com.xd.intl.account.unitybridge.XDGLoginServiceImpl;
import com.xd.intl.testing.GameRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XDGLoginServiceImplTest {

    @Rule
    public GameRule game = new GameRule();

    private final XDGLoginServiceImpl bridge = new XDGLoginServiceImpl();

    @Test
    public void eachBridgeMethodAnswersTheJsonItBuilds() throws Exception {
        game.initAndAgree();
        List<String> status = new ArrayList<>();
        bridge.addUserStatusChangeCallback(status::add);
        String login = Steps.bridge(cb -> {
            bridge.login("Guest, Nope", cb);
            ViewGroup entries = (ViewGroup) game.waitForView(AccountSignInFragment.TAG, "ll_login_entries_layout");
            assertEquals(1, entries.getChildCount());
            Steps.paced(entries.getChildAt(0)::performClick);
        });
        JSONObject user = new JSONObject(login).getJSONObject("user");
        assertEquals("Guest", user.getString("loginType"));
        assertEquals("[\"Guest\"]", user.getJSONArray("boundAccounts").toString());
        String id = user.getString("userId");
        String kid = user.getJSONObject("token").getString("kid");
        assertEquals(kid, new JSONObject(Steps.bridge(bridge::getUser)).getJSONObject("user").getJSONObject("token").getString("kid"));
        assertEquals(id, new JSONObject(Steps.bridge(cb -> bridge.loginByType("Default", cb))).getJSONObject("user").getString("userId"));

        TapLoginHelper.setNextLoginResult(new AccessToken("tap-1", "tap-token", "m"), null);
        assertEquals("{\"success\":true}", Steps.bridge(cb -> bridge.bindByType("TapTap", cb)));
        assertEquals(4097, new JSONObject(status.get(0)).getInt("code"));
        assertEquals("TAPTAP", new JSONObject(status.get(0)).getString("message"));
        assertEquals("{\"success\":true}", Steps.bridge(cb -> bridge.isTokenActiveWithType("TapTap", cb)));

        Map<?, ?> sessionTokens = (Map<?, ?>) game.server.memory.get("account.sessionTokens");
        assertEquals("{\"sessionToken\":\"" + sessionTokens.get(id) + "\"}", Steps.bridge(bridge::syncTDSAccount));
        // no Facebook session here: the token lookup and the refresh answer their errors
        assertEquals("{\"error\":{\"code\":\"-1\",\"errorMsg\":\"error get facebook token.\"}}", Steps.bridge(bridge::getFacebookToken));
        JSONObject refresh = new JSONObject(Steps.bridge(bridge::updateThirdPlatformTokenWithCallback));
        assertEquals(false, refresh.getBoolean("success"));
        assertEquals(-1, refresh.getJSONObject("error").getInt("code"));

        bridge.logout();
        JSONObject error = new JSONObject(Steps.bridge(bridge::getUser)).getJSONObject("error");
        assertEquals(1028, error.getInt("code"));
        assertEquals("no user signed in", error.getString("error_msg"));
    }
}
