/*
 * Checks that a guest sign-in is remembered. getUser returns the same user, and a DEFAULT login
 * reuses the stored guest type and calls signIn again with the same token kid. After logout, both
 * getUser and a DEFAULT login fail, and the stored third-party token is cleared.
 */
package com.xd.intl.account;

import static com.xd.intl.account.entity.LoginEntryType.DEFAULT;
import static com.xd.intl.account.entity.LoginEntryType.GUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginByTypeTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void loginByTypeAndDefaultSignInThenGetUserUntilLogout() {
        game.initAndAgree();
        XDGUser guest = (XDGUser) Steps.answer(cb -> XDGAccount.loginByType(GUEST, cb));
        assertEquals(4, guest.getLoginType());
        // The loading dialog must already be gone once the callback has answered.
        assertFalse(Steps.loading());
        assertEquals(guest.getId(), ((XDGUser) Steps.answer(XDGAccount::getUser)).getId());
        XDGUser again = (XDGUser) Steps.answer(cb -> XDGAccount.loginByType(DEFAULT, cb));
        assertEquals(guest.getId(), again.getId());
        assertEquals("Guest", again.getLoginTypeEntryName());
        // Two calls: the guest login and the DEFAULT login, which asks the server again instead of
        // reusing the cached user.
        assertEquals(2, game.server.requestsTo("/account/v1/signIn").size());
        assertEquals(again.getAccessToken().getKid(), ((XDGUser) Steps.answer(XDGAccount::getUser)).getAccessToken().getKid());

        XDGAccount.logout();
        assertEquals("no user signed in", ((XDGError) Steps.answer(XDGAccount::getUser)).getMessage());
        Object noType = Steps.answer(cb -> XDGAccount.loginByType(DEFAULT, cb));
        assertEquals(XDGError.class, noType.getClass());
        assertNull(com.xd.intl.account.impl.TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken());
    }
}
