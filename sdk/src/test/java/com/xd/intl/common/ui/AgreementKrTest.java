/*
 * With the target region KR, init shows the agreement dialog with its special-region section.
 * Tapping Agree without touching that section ends init successfully and stores push consent as
 * off.
 */
package com.xd.intl.common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xd.intl.common.bridge.XDGCoreServiceImpl;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AgreementKrTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void krAgreeStoresTheUncheckedPushChoice() {
        new XDGCoreServiceImpl().setTargetCountryOrRegion("KR");
        AtomicReference<String> result = game.initToAgreement();
        // Waiting for the section confirms the KR layout is shown. It is left untouched.
        game.waitForView("AgreementDialogFragment", "ll_special_region_rule");
        game.waitForView("AgreementDialogFragment", "btn_agree").performClick();
        GameRule.idleUntil(() -> result.get() != null);
        assertTrue(result.get(), result.get().startsWith("true"));
        // Because the section was never tapped, the stored push choice is false.
        assertFalse(LocalCacheManager.isCurrentAgreementPushServiceEnable());
    }
}
