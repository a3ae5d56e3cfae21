/*
 * Checks first-time SDK initialization. A config without a client id fails and leaves the SDK
 * uninitialized. initAndAgree then succeeds and sends one agreement confirmation with version
 * 1.0.0. A second init answers failure without confirming again. A handler on OkHttp's
 * java.util.logging logger collects the messages that reach it, so the test can assert that none
 * were logged while debug logging is off.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taptap.skynet.okhttp3.OkHttpClient;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Rule
    public GameRule game = new GameRule();

    /** OkHttp's logger (held here, as java.util.logging keeps loggers only weakly). */
    private final Logger okHttpLog = Logger.getLogger(OkHttpClient.class.getName());

    @Test
    public void firstInitAsksForTheAgreementAndSucceedsOnceAgreed() {
        List<String> httpLog = new ArrayList<>();
        // Installed before any init, so requests from the whole test pass through it.
        okHttpLog.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                httpLog.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        final AtomicReference<String> noClientId = new AtomicReference<>();
        // An empty XDConfig is used. The next line reads the answer without waiting, so the
        // failure must be delivered before initWithConfig returns.
        XDGSDK.initWithConfig(game.activity, new XDConfig(), (ok, message) -> noClientId.set(ok + ":" + message));
        assertTrue(String.valueOf(noClientId.get()), noClientId.get().startsWith("false") && !XDGSDK.isInitialized());

        assertTrue(game.initAndAgree().startsWith("true"));
        assertTrue(XDGSDK.isInitialized());
        // The confirmation request is awaited rather than read at once, since it can arrive after
        // init answers.
        GameRule.idleUntil(() -> !game.server.requestsTo("/agreement/confirm").isEmpty());
        String confirmation = game.server.requestsTo("/agreement/confirm").get(0).body;
        assertTrue(confirmation, confirmation.contains("\"agreementVersion\":\"1.0.0\""));
        assertEquals("no request bodies or device values in the log without debug logging", "[]", httpLog.toString());

        final AtomicReference<String> second = new AtomicReference<>();
        // A repeat init after success answers through the callback, which is awaited. It must
        // start with false, and the request count shows no second confirmation went out.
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
