/*
 * Checks that the push-service switch is kept per user. It is off while nobody is signed in and on
 * by default for a new user. A change made for user 1 survives a switch to user 2 and back.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void pushSwitchIsKeptPerSignedInUser() {
        game.initAndAgree();
        assertFalse(XDGSDK.isCurrentUserPushServiceEnable());
        signIn("1");
        assertTrue(XDGSDK.isCurrentUserPushServiceEnable());
        XDGSDK.setCurrentUserPushServiceEnable(false);
        assertFalse(XDGSDK.isCurrentUserPushServiceEnable());
        signIn("2");
        assertTrue(XDGSDK.isCurrentUserPushServiceEnable());
        signIn("1");
        assertFalse(XDGSDK.isCurrentUserPushServiceEnable());
    }

    /**
     * Signs in by saving a bare XDGUser that has only an id into the global user store, without
     * any login flow.
     */
    private static void signIn(String id) {
        XDGUser user = new XDGUser();
        user.setId(id);
        GlobalUserStore.INSTANCE.saveXDUser(user);
    }
}
