/*
 * Opens the sign-in dialog with four entries and checks its layout and each outcome of tapping
 * TapTap: offline, cancelled, refused by TapTap, empty token, and success. It then reopens the
 * dialog with only the guest entry and signs in as a guest. Answers arrive through the login
 * callback into the result field, which tap clears before clicking and then waits on.
 */
package com.xd.intl.account;

import static com.xd.intl.account.entity.LoginEntryType.FACEBOOK;
import static com.xd.intl.account.entity.LoginEntryType.GOOGLE;
import static com.xd.intl.account.entity.LoginEntryType.GUEST;
import static com.xd.intl.account.entity.LoginEntryType.TAP_TAP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.ui.AccountSignInFragment;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.utils.Res;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void dialogShowsOneButtonPerEntryAndEachTapEndsInAUserOrAMessage() {
        game.initAndAgree();
        ViewGroup ver = show(TAP_TAP, GUEST, GOOGLE, FACEBOOK);
        // The four entries split into two rows in the main column and two in the circular row,
        // with TapTap first in the main column.
        assertEquals(2, ver.getChildCount());
        assertEquals(2, ((ViewGroup) game.waitForView(AccountSignInFragment.TAG, "ll_login_entries_cir_layout")).getChildCount());
        View tapTap = ver.getChildAt(0);

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the tap fails locally: the offline message is returned and
        // toasted, and no signIn request reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        String offline = Res.getStringValue(game.activity, "tds_network_error_login");
        assertEquals(offline, ((XDGError) tap(tapTap)).getMessage());
        assertEquals(offline, Steps.lastToast());
        assertEquals(0, game.server.requestsTo("/account/v1/signIn").size());
        // Restores the original network, so later taps can reach TapTap and the server.
        shadowOf(cm).setActiveNetworkInfo(online);

        // No TapTap result is queued here, and the flow reports this as a cancelled authorization.
        assertEquals(Res.getStringValue(game.activity, "tds_authorization_cancel"), ((XDGError) tap(tapTap)).getMessage());
        TapLoginHelper.setNextLoginResult(null, new AccountGlobalError("denied"));
        assertEquals("denied", ((XDGError) tap(tapTap)).getMessage());
        // The callback carries TapTap's own text, while the toast shows the generic failure
        // string.
        assertEquals(Res.getStringValue(game.activity, "tds_authorization_failed"), Steps.lastToast());
        TapLoginHelper.setNextLoginResult(new AccessToken("", "tap-token", "tap-mac"), null);
        assertEquals("sign-in token is empty", ((XDGError) tap(tapTap)).getMessage());

        TapLoginHelper.setNextLoginResult(new AccessToken("tap-kid", "tap-token", "tap-mac"), null);
        XDGUser tapUser = (XDGUser) tap(tapTap);
        assertEquals("TapTap user 10001", tapUser.getName());
        assertEquals(1, tapUser.getLoginType());
        // A successful sign-in closes the dialog; waiting for that lets the next show open a fresh
        // one.
        GameRule.idleUntil(() -> game.activity.getFragmentManager().findFragmentByTag(AccountSignInFragment.TAG) == null);

        ViewGroup guestOnly = show(GUEST);
        assertEquals(1, guestOnly.getChildCount());
        XDGUser guest = (XDGUser) tap(guestOnly.getChildAt(0));
        assertEquals("10002", guest.getId());
        // The guest login type is 4, the same number the token storage uses for GUEST.
        assertEquals(4, guest.getLoginType());
        assertEquals("Guest", guest.getLoginTypeEntryName());
    }

    private ViewGroup show(LoginEntryType... entries) {
        LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
        for (LoginEntryType entry : entries) {
            builder.addLoginEntry(entry);
        }
        // The callback stores whichever of user or error is non-null.
        XDGAccount.login(builder.build(), (user, error) -> result = user != null ? user : error);
        return (ViewGroup) game.waitForView(AccountSignInFragment.TAG, "ll_login_entries_layout");
    }

    private Object result;

    private Object tap(View button) {
        // Cleared first, so the wait below stops only on this tap's answer.
        result = null;
        Steps.paced(button::performClick);
        GameRule.idleUntil(() -> result != null);
        assertFalse("loading still showing", Steps.loading());
        return result;
    }
}
