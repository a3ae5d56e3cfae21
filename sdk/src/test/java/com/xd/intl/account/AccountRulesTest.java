/*
 * Three tests cover account rules: lookups in LoginEntriesHelper, how AuthorizationPreferenceImpl
 * lays out tokens in its preferences file, and the error and bind branches taken during sign-in
 * and in the user center. Only the last test initializes and agrees through GameRule and uses its
 * server. The first needs the rule's activity only for resources.
 */
package com.xd.intl.account;

import static com.xd.intl.account.entity.LoginEntryType.DEFAULT;
import static com.xd.intl.account.entity.LoginEntryType.GUEST;
import static com.xd.intl.account.entity.LoginEntryType.TAP_TAP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.model.AuthorizationPreferenceImpl;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.SP;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.leancloud.LCException;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void loginEntriesHelperLooksUpNamesTypesConfigsAndArt() {
        assertEquals(TAP_TAP, LoginEntriesHelper.getLoginEntryTypeByName("TAPTAP"));
        // Name lookup is exact: upper-case "TAPTAP" matches but "Default" throws, while
        // getLoginTypeForLogin accepts both "default" and -1 as DEFAULT.
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByName("Default"));
        assertThrows(IllegalArgumentException.class, () -> LoginEntriesHelper.getLoginEntryTypeByType(-1));
        assertEquals(GUEST, LoginEntriesHelper.getLoginEntryTypeByType(4));
        assertEquals(DEFAULT, LoginEntriesHelper.getLoginTypeForLogin("default"));
        assertEquals(DEFAULT, LoginEntriesHelper.getLoginTypeForLogin(-1));

        List<TDSConfig.BindEntriesConfig> configs = Arrays.asList(entry("TapTap", 1), entry("guest", 0), entry("Guest", 1));
        // An entry "guest" with canUnBind 0 makes the answer false even though "Guest" with 1
        // follows it; the "Guest" entry alone gives true.
        assertFalse(LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(configs));
        assertTrue(LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(configs.subList(2, 3)));
        // Config lookup ignores case, so "taptap" finds "TapTap", and an absent name gives null.
        assertEquals(configs.get(0), LoginEntriesHelper.getLoginEntryConfig("taptap", configs));
        assertNull(LoginEntriesHelper.getLoginEntryConfig("Line", configs));

        // True picks the circular TapTap image and false a different drawable, while DEFAULT has
        // no art and gives -1.
        int round = LoginEntriesHelper.getLoginEntryRes(game.activity, TAP_TAP, true);
        assertEquals("tds_account_taptap_cir", game.activity.getResources().getResourceEntryName(round));
        assertNotEquals(round, LoginEntriesHelper.getLoginEntryRes(game.activity, TAP_TAP, false));
        assertEquals(-1, LoginEntriesHelper.getLoginEntryRes(game.activity, DEFAULT, true));
    }

    @Test
    public void authorizationPreferenceKeepsOneTokenPerTypeAndTheLastSavedAsCurrent() {
        AuthorizationPreferenceImpl preference = new AuthorizationPreferenceImpl();
        preference.saveToken(GUEST, new SignInToken(4, "guest-id", ""));
        preference.saveToken(TAP_TAP, new SignInToken(1, "kid", "mac"));
        Map<String, ?> stored = SP.getSP("TDS_AUTHORIZATION_PREFERENCE").getAll();
        // The last saved type, TapTap 1, becomes current, and its stored value is copied into
        // CURRENT_SIGN_TYPE_VALUE. The guest token keeps its own key, ending in 4.
        assertEquals(1, stored.get("CURRENT_SIGN_TYPE"));
        assertTrue(stored.get("AuthorizationPreferenceImpl4").toString().contains("guest-id"));
        assertEquals(stored.get("AuthorizationPreferenceImpl1"), stored.get("CURRENT_SIGN_TYPE_VALUE"));
        assertEquals("kid", preference.getCurrentThirdToken().getToken());

        // Clearing the current token leaves the per-type guest entry in place; clearToken with no
        // argument later removes the guest token as well.
        preference.clearCurrentThirdToken();
        assertNull(preference.getCurrentThirdToken());
        assertEquals("guest-id", preference.getToken(4).getToken());
        preference.clearToken(GUEST);
        assertNull(preference.getToken(4));
        preference.saveToken(GUEST, new SignInToken(4, "guest-id", ""));
        preference.clearToken();
        assertNull(preference.getToken(4));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void presentersAnswerTheirErrorBranches() {
        game.initAndAgree();
        XDGAccount.openUserCenter();
        // Opened with nobody signed in, the user center is expected to go away by itself; the wait
        // passes only once its fragment is gone.
        GameRule.idleUntil(() -> game.activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG) == null);

        TapLoginHelper.setNextLoginResult(new AccessToken("", "t", "m"), null);
        // An empty TapTap kid is refused both through the callback and with the same toast text.
        assertEquals("sign-in token is empty", ((XDGError) Steps.answer(cb -> XDGAccount.loginByType(TAP_TAP, cb))).getMessage());
        assertEquals("sign-in token is empty", Steps.lastToast());

        TDSUser.failWith(new LCException("session down"));
        // A failing TDSUser session turns a guest login into error code 1028 with the generic
        // failure toast; failWith(null) restores normal sessions before the guest signs in for
        // real.
        assertEquals(1028, ((XDGError) Steps.answer(cb -> XDGAccount.loginByType(GUEST, cb))).getCode());
        assertEquals(text("tds_authorization_failed"), Steps.lastToast());
        TDSUser.failWith(null);
        Steps.answer(cb -> XDGAccount.loginByType(GUEST, cb));

        XDGAccount.openUserCenter();
        ViewGroup rows = (ViewGroup) game.waitForView(AccountSafeFragment.TAG, "ll_bind_container");
        GameRule.idleUntil(() -> rows.getChildCount() > 0);
        TextView link = rows.getChildAt(0).findViewById(game.activity.getResources()
                .getIdentifier("tv_account_unbind", "id", game.activity.getPackageName()));
        // With no TapTap result queued, this bind is cancelled, and the cancel-bind toast is
        // shown.
        link.performClick();
        GameRule.idleUntil(() -> text("tds_cancel_bind").equals(Steps.lastToast()));

        ((Map<String, String>) game.server.memory.get("account.identities")).put("1:taken", "99999"); // held by another user
        // The server now maps TapTap identity "taken" of type 1 to user 99999, so binding it must
        // be refused.
        TapLoginHelper.setNextLoginResult(new AccessToken("taken", "t", "m"), null);
        link.performClick();
        String refused = Res.getStringValue(game.activity, "tds_bind_error_reason_format", "TapTap");
        GameRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the refusal toast comes 500 ms late
            return refused.equals(Steps.lastToast());
        });
        // After the refusal, the row still offers the bind action.
        assertEquals(text("tds_bind"), ((TextView) rows.getChildAt(0).findViewById(link.getId())).getText().toString());
    }

    private String text(String name) {
        return Res.getStringValue(game.activity, name);
    }
    /**
     * Only the name and canUnBind are set; every other field keeps its default.
     */
    private static TDSConfig.BindEntriesConfig entry(String name, int canUnBind) {
        TDSConfig.BindEntriesConfig config = new TDSConfig.BindEntriesConfig();
        config.entryName = name;
        config.canUnBind = canUnBind;
        return config;
    }
}
