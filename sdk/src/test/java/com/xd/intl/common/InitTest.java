package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void firstInitAsksForTheAgreementAndSucceedsOnceAgreed() {
        final AtomicReference<String> noClientId = new AtomicReference<>();
        XDGSDK.initWithConfig(game.activity, new XDConfig(), (ok, message) -> noClientId.set(ok + ":" + message));
        assertTrue(String.valueOf(noClientId.get()), noClientId.get().startsWith("false") && !XDGSDK.isInitialized());

        assertTrue(game.initAndAgree().startsWith("true"));
        assertTrue(XDGSDK.isInitialized());
        GameRule.idleUntil(() -> !game.server.requestsTo("/agreement/confirm").isEmpty());
        String confirmation = game.server.requestsTo("/agreement/confirm").get(0).body;
        assertTrue(confirmation, confirmation.contains("\"agreementVersion\":\"1.0.0\""));

        final AtomicReference<String> second = new AtomicReference<>();
        XDGSDK.init(game.activity, new XDGInitCallback() {
            @Override
            public void initCallback(boolean isSuccess, String message) {
                second.set(isSuccess + ":" + message);
            }
        });
        GameRule.idleUntil(() -> second.get() != null);
        assertTrue(second.get(), second.get().startsWith("false"));
        assertEquals(1, game.server.requestsTo("/agreement/confirm").size());
    }
}
