/*
 * Drives the user center's account-safety screen against the rule's fake server. A guest signs in,
 * and the bind rows are listed. The first row is bound through TapTap's login helper, first with
 * an empty token and then with a real one, and is then unbound. Last, the whole guest account is
 * deleted. A status list collects every user-status callback as code:message, so the order of
 * bind, unbind and deletion events is checked as one string. The helpers resolve strings by name,
 * find the first row's action label, and click through the two-step confirm dialogs the fragment
 * opens in its child fragment manager.
 */
package com.xd.intl.account;

import static com.xd.intl.account.entity.LoginEntryType.GUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.ui.AccountConfirmDialog;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSimpleContentDialog;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.utils.Res;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountUserCenterTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void listsEntriesBindsUnbindsAndDeletesTheGuestAccount() {
        game.initAndAgree();
        // Steps.answer returns the user or else the error, so this cast assumes the guest login
        // succeeds.
        XDGUser guest = (XDGUser) Steps.answer(cb -> XDGAccount.loginByType(GUEST, cb));
        List<String> status = new ArrayList<>();
        // Registered after the login, so only events from the steps below are collected.
        XDGAccount.addUserStatusChangeCallback((code, message) -> status.add(code + ":" + message));
        @SuppressWarnings("unchecked")
        Map<Integer, String> binds = (Map<Integer, String>) game.server.memory.get("account.binds." + guest.getId());
        binds.put(2, "google-token");
        XDGAccount.openUserCenter();
        ViewGroup rows = (ViewGroup) game.waitForView(AccountSafeFragment.TAG, "ll_bind_container");
        // The container fills in after the bind list arrives, so the test waits for exactly 5 rows
        // instead of reading it at once.
        GameRule.idleUntil(() -> rows.getChildCount() == 5);
        assertEquals("TapTap", rows.getChildAt(0).getTag());
        assertEquals("Line", rows.getChildAt(4).getTag());
        // The same label id is used in every row. Row 0 reads tds_bind because it is unbound, and
        // row 1 reads tds_unbind because of the seeded key.
        assertEquals(text("tds_bind"), action(rows).getText().toString());
        assertEquals(text("tds_unbind"), ((TextView) rows.getChildAt(1).findViewById(action(rows).getId())).getText().toString());

        // An empty first token field ends in the "bind token is empty" toast with the spinner
        // gone. It adds no status event, as the later status string shows.
        TapLoginHelper.setNextLoginResult(new AccessToken("", "t", "m"), null);
        action(rows).performClick();
        GameRule.idleUntil(() -> "bind token is empty".equals(Steps.lastToast()));
        assertFalse(Steps.loading());
        // With a real token, the label flips to tds_unbind, one 4097 event with TAPTAP arrives,
        // and the server map holds tap-1 under key 1.
        TapLoginHelper.setNextLoginResult(new AccessToken("tap-1", "t", "m"), null);
        action(rows).performClick();
        GameRule.idleUntil(() -> text("tds_unbind").equals(action(rows).getText().toString()));
        assertEquals("[4097:TAPTAP]", status.toString());
        assertFalse(Steps.loading());
        assertEquals("tap-1", binds.get(1));

        // A click on a bound row's label unbinds through both dialogs, and the confirm word is the
        // tds_confirm text. Afterwards key 1 is gone and a 4098 event follows.
        action(rows).performClick();
        confirm(text("tds_confirm"));
        GameRule.idleUntil(() -> text("tds_bind").equals(action(rows).getText().toString()));
        assertEquals("[4097:TAPTAP, 4098:TAPTAP]", status.toString());
        assertEquals(null, binds.get(1));

        // Deletion uses the same two dialogs but needs the tds_delete word. Its success shows as
        // the safety fragment leaving the fragment manager.
        game.waitForView(AccountSafeFragment.TAG, "tv_account_safe_delete").performClick();
        confirm(text("tds_delete"));
        GameRule.idleUntil(() -> game.activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG) == null);
        // Deletion reports 4098 with Guest, keeps key 2's bind in the server map, and leaves no
        // signed-in user, so getUser answers an XDGError.
        assertEquals("[4097:TAPTAP, 4098:TAPTAP, 4098:Guest]", status.toString());
        assertEquals("{2=google-token}", binds.toString());
        assertTrue(Steps.answer(XDGAccount::getUser) instanceof XDGError);
    }

    /**
     * Resolves a string resource by its name through Res, so the expected labels match the text
     * the screen shows.
     */
    private String text(String name) {
        return Res.getStringValue(game.activity, name);
    }

    private TextView action(ViewGroup rows) {
        // The label id is resolved by name at runtime with getIdentifier, then looked up inside
        // row 0 only.
        return rows.getChildAt(0).findViewById(game.activity.getResources().getIdentifier("tv_account_unbind", "id", game.activity.getPackageName()));
    }

    /** Goes on in the first dialog, types the word into the confirm dialog and confirms. */
    private void confirm(String word) {
        button(AccountSimpleContentDialog.TAG, 0).performClick();
        // The right button of the confirm dialog is fetched first. The word is then typed into the
        // EditText found from that button's root view, and only after that is the button clicked.
        View right = button(AccountConfirmDialog.TAG, 1);
        ((EditText) right.getRootView().findViewById(game.activity.getResources()
                .getIdentifier("et_alert_confirm", "id", game.activity.getPackageName()))).setText(word);
        right.performClick();
    }

    /** The left (0) or right (1) button of the dialog the user center shows under that tag. */
    private View button(String tag, int index) {
        // A one-slot array lets the lambda hand out the fragment it finds, since a captured local
        // must be effectively final.
        Fragment[] dialog = new Fragment[1];
        // The safety fragment and its child dialog are looked up again on every poll. The wait
        // ends only once the dialog is resumed and has a view, so its buttons exist before they
        // are read.
        GameRule.idleUntil(() -> {
            dialog[0] = game.activity.getFragmentManager().findFragmentByTag(AccountSafeFragment.TAG)
                    .getChildFragmentManager().findFragmentByTag(tag);
            return dialog[0] != null && dialog[0].isResumed() && dialog[0].getView() != null;
        });
        ViewGroup root = (ViewGroup) dialog[0].getView();
        // The buttons are taken from the last child of the dialog's root layout, so this depends
        // on the button bar staying last there.
        return ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(index);
    }
}
