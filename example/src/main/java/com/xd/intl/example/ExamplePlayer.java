/*
 * Robolectric test that plays the example game like a person would. It waits for the agreement
 * dialog, marks its page loaded and taps Agree, then taps the first sign-in entry and polls until
 * the game's log shows a login line. waitForView and the final loop share one polling pattern:
 * drain the main looper, sleep 50 ms and look again, for up to 200 rounds, which is about ten
 * seconds of sleeping.
 */
package com.xd.intl.example;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player: starts the example game and taps Agree, then the Guest button, as a person would. */
@RunWith(RobolectricTestRunner.class)
public class ExamplePlayer {

    @Test
    public void play() throws Exception {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Robolectric's WebView loads nothing: the agreement page is reported loaded by hand
        WebView page = (WebView) waitForView(game, "AgreementDialogFragment", "web_agreement_container");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        waitForView(game, "AgreementDialogFragment", "btn_agree").performClick();
        // Child 0 is the first entry the game added, the Guest button.
        View entries = waitForView(game, "AccountSignInFragment", "ll_login_entries_layout");
        ((ViewGroup) entries).getChildAt(0).performClick();
        // Stops on any login line, success or failure, so the assertion below also sees a failure
        // message.
        for (int i = 0; i < 200 && !game.printed().toString().contains("login:"); i++) {
            idle();
        }
        // The printed log is the assertion message, so a failure shows everything the game wrote.
        assertTrue(game.printed().toString(), game.printed().toString().contains("login: user"));
    }

    private static View waitForView(ExampleGameActivity game, String tag, String idName) throws Exception {
        // Resolves the id by name at run time; getIdentifier returns 0 when no id has that name.
        int id = game.getResources().getIdentifier(idName, "id", game.getPackageName());
        for (int i = 0; i < 200; i++) {
            idle();
            Fragment fragment = game.getFragmentManager().findFragmentByTag(tag);
            View view = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
            // isShown also requires every ancestor to be visible, so a view that is still hidden
            // is waited on.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no " + tag + " on screen; the game printed: " + game.printed());
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep gives background-thread work time to post its results before the next
        // drain.
        Thread.sleep(50);
    }
}
