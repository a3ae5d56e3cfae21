/*
 * One long scenario on a signed-in guest exercises the account screens through lifecycle trouble.
 * It covers a user center whose first load fails and is retried, a bind that outlives its closed
 * screen, a sign-in dialog kept through activity recreation, and a sign-in started on an activity
 * that finishes and is destroyed. Each stage builds on the state the stage before leaves, so their
 * order matters.
 */
package com.xd.intl.account;

import static com.xd.intl.account.entity.LoginEntryType.GUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSignInFragment;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenLifecycleTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void screensSurviveAFailedLoadClosingAndRecreation() {
        game.initAndAgree();
        Steps.answer(cb -> XDGAccount.loginByType(GUEST, cb));
        List<String> status = new ArrayList<>();
        // Records status changes, so the bind's report can still be checked after its screen has
        // closed.
        XDGAccount.addUserStatusChangeCallback((code, message) -> status.add(code + ":" + message));

        // the load fails (no session on the server), so the error hides delete; the retry shows it again
        Object sessions = game.server.memory.remove("account.sessions");
        XDGAccount.openUserCenter();
        View retry = game.waitForView(AccountSafeFragment.TAG, "ic_error");
        game.server.memory.put("account.sessions", sessions);
        retry.performClick();
        // Finding the delete view proves that the retry reloaded successfully.
        game.waitForView(AccountSafeFragment.TAG, "tv_account_safe_delete");

        // the screen closes while a bind runs: the bind still ends and is reported, and nothing throws
        // on the main thread (Rx hands such a throw to the thread's handler, which ends a game)
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Catches any throw that reaches the main thread's handler, so it can be asserted on
        // instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        ViewGroup rows = (ViewGroup) game.waitForView(AccountSafeFragment.TAG, "ll_bind_container");
        GameRule.idleUntil(() -> rows.getChildCount() > 0);
        View close = game.waitForView(AccountSafeFragment.TAG, "iv_safe_close");
        TapLoginHelper.setNextLoginResult(new AccessToken("tap-1", "t", "m"), null);
        // The first row's bind link starts a TapTap bind with the queued token tap-1, and the
        // close click follows before that bind finishes.
        rows.getChildAt(0).findViewById(game.activity.getResources()
                .getIdentifier("tv_account_unbind", "id", game.activity.getPackageName())).performClick();
        close.performClick();
        GameRule.idleUntil(() -> !status.isEmpty());
        assertEquals("[4097:TAPTAP]", status.toString());
        // The message shows the caught throwable, if any, so a failure explains itself.
        assertNull(String.valueOf(crash.get()), crash.get());

        // the sign-in screen outlives a recreation of the game's activity and still answers
        AtomicReference<Object> result = new AtomicReference<>();
        XDGAccount.login(new LoginEntriesConfig.Builder().addLoginEntry(GUEST).build(), (user, error) -> result.set(user != null ? user : error));
        game.waitForView(AccountSignInFragment.TAG, "ll_login_entries_layout");
        game.recreate();
        // Views fetched before recreate belong to the old activity, so the entries are looked up
        // again afterwards.
        ViewGroup entries = (ViewGroup) game.waitForView(AccountSignInFragment.TAG, "ll_login_entries_layout");
        Steps.paced(entries.getChildAt(0)::performClick);
        GameRule.idleUntil(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof XDGUser);

        // an activity that finishes while a sign-in starts and its screen opens
        ActivityController<Activity> closing = Robolectric.buildActivity(Activity.class).setup();
        // This stage has no assertion: it passes if destroying the activity and draining the main
        // looper raise nothing.
        TDSXDGAuthorizationComponent.INSTANCE.with(closing.get()).signIn(GUEST, new AuthorizationSaveThirdTokenStub() {
        });
        closing.get().finish();
        AccountSignInFragment.newInstance(new LoginEntriesConfig.Builder().addLoginEntry(GUEST).build(), null)
                .show(closing.get().getFragmentManager(), AccountSignInFragment.TAG);
        // Runs the pending show at once, after finish, so the fragment is attached to a finishing
        // activity.
        closing.get().getFragmentManager().executePendingTransactions();
        closing.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
