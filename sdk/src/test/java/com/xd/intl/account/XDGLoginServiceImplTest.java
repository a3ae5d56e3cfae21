/*
 * Exercises the login bridge, whose methods answer through a callback with a JSON string, and
 * checks the JSON for each method. The first test signs a guest in through the sign-in screen. It
 * then reads the user, repeats login by type, binds TapTap, checks the token, syncs the session
 * token and logs out. The second test initializes the Facebook SDK directly and checks the
 * bridge's Facebook token reads, its activity checks and its refresh failure. Steps.bridge paces
 * each call and waits for its single answer.
 */
package com.xd.intl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XDGLoginServiceImplTest {

    @Rule
    public GameRule game = new GameRule();

    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own bridge.
     */
    private final XDGLoginServiceImpl bridge = new XDGLoginServiceImpl();

    @Test
    public void eachBridgeMethodAnswersTheJsonItBuilds() throws Exception {
        game.initAndAgree();
        List<String> status = new ArrayList<>();
        // Status events are kept as the raw JSON strings the bridge passes on, and they are parsed
        // below.
        bridge.addUserStatusChangeCallback(status::add);
        // The login call opens the sign-in screen, and the answer arrives only after the entry is
        // clicked, so the click happens inside the bridge step. Of the two requested types only
        // one entry appears, Guest. The click is paced too.
        String login = Steps.bridge(cb -> {
            bridge.login("Guest, Nope", cb);
            ViewGroup entries = (ViewGroup) game.waitForView(AccountSignInFragment.TAG, "ll_login_entries_layout");
            assertEquals(1, entries.getChildCount());
            Steps.paced(entries.getChildAt(0)::performClick);
        });
        JSONObject user = new JSONObject(login).getJSONObject("user");
        // A guest login reports Guest as its login type and as its only bound account.
        assertEquals("Guest", user.getString("loginType"));
        assertEquals("[\"Guest\"]", user.getJSONArray("boundAccounts").toString());
        String id = user.getString("userId");
        String kid = user.getJSONObject("token").getString("kid");
        // getUser must report the same token kid that the login answered.
        assertEquals(kid, new JSONObject(Steps.bridge(bridge::getUser)).getJSONObject("user").getJSONObject("token").getString("kid"));
        // Logging in with the Default type answers the same userId as the signed-in guest.
        assertEquals(id, new JSONObject(Steps.bridge(cb -> bridge.loginByType("Default", cb))).getJSONObject("user").getString("userId"));

        // The helper is primed to hand tap-1 to the next TapTap login, which the bind then uses.
        // The first status event is code 4097 with message TAPTAP.
        TapLoginHelper.setNextLoginResult(new com.taptap.sdk.AccessToken("tap-1", "tap-token", "m"), null);
        assertEquals("{\"success\":true}", Steps.bridge(cb -> bridge.bindByType("TapTap", cb)));
        assertEquals(4097, new JSONObject(status.get(0)).getInt("code"));
        assertEquals("TAPTAP", new JSONObject(status.get(0)).getString("message"));
        assertEquals("{\"success\":true}", Steps.bridge(cb -> bridge.isTokenActiveWithType("TapTap", cb)));

        // The fake server keeps session tokens by user id, and syncTDSAccount must echo this
        // user's token.
        Map<?, ?> sessionTokens = (Map<?, ?>) game.server.memory.get("account.sessionTokens");
        assertEquals("{\"sessionToken\":\"" + sessionTokens.get(id) + "\"}", Steps.bridge(bridge::syncTDSAccount));

        // After logout, getUser answers an error object with code 1028 and the no-user message.
        bridge.logout();
        JSONObject error = new JSONObject(Steps.bridge(bridge::getUser)).getJSONObject("error");
        assertEquals(1028, error.getInt("code"));
        assertEquals("no user signed in", error.getString("error_msg"));
    }

    @Test
    public void facebookTokenChecksReachFacebooksSdk() throws Exception {
        // the game initializes Facebook's SDK; its sign-in makes a token current
        FacebookSdk.setApplicationId("fb-app");
        FacebookSdk.setClientToken("fb-client");
        FacebookSdk.sdkInitialize(game.activity.getApplicationContext());
        // With no current token, the token read answers the -1 error JSON and the activity check
        // answers false.
        assertEquals("{\"error\":{\"code\":\"-1\",\"errorMsg\":\"error get facebook token.\"}}", Steps.bridge(bridge::getFacebookToken));
        assertEquals("{\"success\":false}", Steps.bridge(cb -> bridge.isTokenActiveWithType("Facebook", cb)));
        // Two users in turn show that each read returns whichever token is current at that moment.
        // Each token expires an hour from now (3600_000 ms).
        for (String user : new String[]{"fb-user-1", "fb-user-2"}) {
            AccessToken.setCurrentAccessToken(facebookToken(user, 3600_000L));
            JSONObject token = new JSONObject(Steps.bridge(bridge::getFacebookToken));
            assertEquals("token-of-" + user, token.getString("access_token"));
            assertEquals(user, token.getString("userID"));
        }
        assertEquals("{\"success\":true}", Steps.bridge(cb -> bridge.isTokenActiveWithType("Facebook", cb)));
        // the Graph API is out of reach here: Facebook's own refresh failure reaches the callback
        JSONObject refresh = new JSONObject(Steps.bridge(bridge::updateThirdPlatformTokenWithCallback));
        // Only the failure flag and the message prefix are checked, because the rest of the
        // message comes from Facebook's own error.
        assertFalse(refresh.getBoolean("success"));
        assertTrue(refresh.getJSONObject("error").getString("errorMsg").startsWith("refresh Facebook accessToken error, "));

        // A token that expired one second ago (-1000 ms) makes the check answer false again.
        AccessToken.setCurrentAccessToken(facebookToken("fb-user-2", -1000L));
        assertEquals("{\"success\":false}", Steps.bridge(cb -> bridge.isTokenActiveWithType("Facebook", cb)));
    }

    /**
     * Builds a token for the app id set above, with the token string token-of-<user>. It expires
     * at now plus expiresInMillis, so a negative value means already expired. Its last refresh is
     * now, and its permission lists and data-access expiry are null.
     */
    private static AccessToken facebookToken(String userId, long expiresInMillis) {
        return new AccessToken("token-of-" + userId, "fb-app", userId, null, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + expiresInMillis), new Date(), null);
    }
}
