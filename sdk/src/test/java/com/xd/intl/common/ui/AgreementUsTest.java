/*
 * With the target region US, tapping Disagree opens the tips dialog, and its check-protocol button
 * returns to the agreement. Agree first shows the xdg_confirm_age_tips toast and gives no init
 * answer. Only after the special-region view is tapped does Agree end init.
 */
package com.xd.intl.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.Res;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AgreementUsTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void disagreeOpensTheExitPromptAndUsAgreeWaitsForTheAgeBox() {
        new XDGCoreServiceImpl().setTargetCountryOrRegion("US");
        AtomicReference<String> result = game.initToAgreement();
        game.waitForView("AgreementDialogFragment", "btn_disagree").performClick();
        game.waitForView(AgreementDisagreeTipsDialogFragment.TAG, "btn_check_protocol").performClick();
        // The tips dialog counts as closed only once its fragment is removed by tag.
        GameRule.idleUntil(() -> game.activity.getFragmentManager().findFragmentByTag(AgreementDisagreeTipsDialogFragment.TAG) == null);

        View agree = game.waitForView("AgreementDialogFragment", "btn_agree");
        agree.performClick();
        GameRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(Res.getStringValue(game.activity, "xdg_confirm_age_tips"), ShadowToast.getTextOfLatestToast());
        // A null result shows init has not answered after the blocked Agree.
        assertNull(result.get());

        // Tapping this view before Agree is what lets the second tap complete init.
        game.waitForView("AgreementDialogFragment", "ll_special_region_rule").performClick();
        agree.performClick();
        GameRule.idleUntil(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("true"));
    }
}
