/*
 * Drives a guest account through TapTap binding and the account-cancellation web page, against the
 * server held by GameRule. The first bind succeeds, reports status 4097 with TAPTAP and records
 * the token for the guest, while a second bind with another token is refused and adds no status
 * event. Closing the cancellation page keeps the user signed in, unless the page first visited the
 * success URL; after that, getUser answers with an error.
 */
package com.xd.intl.account;

import static com.xd.intl.account.entity.LoginEntryType.GUEST;
import static com.xd.intl.account.entity.LoginEntryType.TAP_TAP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountBindAndCancellationTest {
    private static final String PAGE = "WebViewDialogFragment";

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void bindByTypeAnswersTheServerAndASuccessfulCancellationLogsOutOnClose() {
        game.initAndAgree();
        XDGUser guest = (XDGUser) Steps.answer(cb -> XDGAccount.loginByType(GUEST, cb));
        List<String> status = new ArrayList<>();
        XDGAccount.addUserStatusChangeCallback((code, message) -> status.add(code + ":" + message));

        TapLoginHelper.setNextLoginResult(new AccessToken("tap-1", "t", "m"), null);
        assertEquals("true:null", bind());
        assertEquals("[4097:TAPTAP]", status.toString());
        // The guest's binds map is keyed by the TapTap type number 1 and holds the kid of the
        // first token.
        assertEquals("tap-1", ((Map<?, ?>) game.server.memory.get("account.binds." + guest.getId())).get(1));
        TapLoginHelper.setNextLoginResult(new AccessToken("tap-2", "t", "m"), null);
        assertEquals("false:A TapTap account is already linked", bind());
        assertEquals(1, status.size());

        WebView page = openCancellation();
        assertEquals("https://api-global.example/account/cancellation", shadowOf(page).getLastLoadedUrl());
        game.waitForView(PAGE, "webCloseImageView").performClick();
        assertTrue(Steps.answer(XDGAccount::getUser) instanceof XDGUser);

        page = openCancellation();
        // Feeding the success URL through the page's client acts out a finished cancellation
        // without loading anything.
        shadowOf(page).getWebViewClient().doUpdateVisitedHistory(page, "https://api-global.example/account/cancellation/success", false);
        game.waitForView(PAGE, "webCloseImageView").performClick();
        assertTrue(Steps.answer(XDGAccount::getUser) instanceof XDGError);
    }

    private String bind() {
        AtomicReference<String> got = new AtomicReference<>();
        // The callback text joins success and the error message, for example "true:null" on
        // success.
        XDGAccount.bindByType(TAP_TAP, (success, error) -> got.set(success + ":" + (error == null ? null : error.getMessage())));
        GameRule.idleUntil(() -> got.get() != null);
        return got.get();
    }

    private WebView openCancellation() {
        // Waits until the previous page has fully left, so the lookup below cannot find the old
        // fragment.
        GameRule.idleUntil(() -> game.activity.getFragmentManager().findFragmentByTag(PAGE) == null);
        XDGAccount.accountCancellation();
        return (WebView) game.waitForView(PAGE, "containerWebView");
    }
}
