/*
 * Init runs with the config from XDConfig.json with its tapSdkConfig removed. The activity is then
 * recreated as a rotation would do, the agreement page is reloaded and Agree is tapped. Init must
 * answer success with an empty message.
 */
package com.xd.intl.common.ui;

import static org.junit.Assert.assertEquals;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.FileUtils;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AgreementRotationTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void agreeAfterARotationEndsInitAlsoWithoutATapSection() {
        XDConfig config = GsonUtils.json2Obj(FileUtils.getJsonFromAssetsFile(game.activity, "XDConfig.json"), XDConfig.class);
        // Without this section, init must still complete.
        config.tapSdkConfig = null;
        AtomicReference<String> result = game.initToAgreement(config);
        game.recreate();
        // The dialog's WebView in the recreated activity starts unloaded, and its buttons show
        // only after progress reaches 100.
        game.loadAgreementPage();
        game.waitForView("AgreementDialogFragment", "btn_agree").performClick();
        GameRule.idleUntil(() -> result.get() != null);
        // "true:" means isSuccess true and an empty message.
        assertEquals("true:", result.get());
    }
}
