/*
 * Checks that XDGSDK.setLanguage changes the text of the SDK's own dialogs. It uses the exit
 * button of the agreement-disagree tips dialog, first in English and then in Simplified Chinese.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.xd.intl.common.base.Lang;
import com.xd.intl.common.ui.AgreementDisagreeTipsDialogFragment;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void setLanguageSwitchesTheTextTheExitPromptShows() {
        XDGSDK.setLanguage(Lang.EN);
        assertEquals("Exit Game", exitButtonText("en"));
        XDGSDK.setLanguage(Lang.ZH_CN);
        assertEquals("退出游戏", exitButtonText("zh"));
    }

    /**
     * Each call shows a fresh dialog under its own tag, so waitForView finds the new dialog and
     * not the one left from the earlier call.
     */
    private String exitButtonText(String tag) {
        AgreementDisagreeTipsDialogFragment.newInstance().show(game.activity.getFragmentManager(), tag);
        return ((TextView) game.waitForView(tag, "btn_disagree")).getText().toString();
    }
}
