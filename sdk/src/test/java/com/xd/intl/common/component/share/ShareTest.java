package com.xd.intl.common.component.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.xd.intl.common.component.share.bridge.TwitterShareActivity;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public GameRule game = new GameRule();

    /**
     * Each test gets a fresh list, since JUnit builds a new instance per test.
     */
    private final List<String> answers = new ArrayList<>();
    private final XDGShareCallback callback = new XDGShareCallback() {
        @Override
        public void shareSuccess() {
            answers.add("success");
        }

        @Override
        public void shareFailed(String message) {
            answers.add("failed");
        }
    };

    /**
     * Runs the task and drains the main looper so posted work runs. It returns the next started
     * activity's intent, or null if none was started.
     */
    private Intent share(ShareTask task, int platform) {
        task.share(platform, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game.activity).getNextStartedActivity();
    }

    @Test
    public void lineTextShareStartsTheLineIntentWithTheWholeMessage() {
        // The second message holds #, ?, %, & and /, and the assertion shows they come back intact
        // as one path segment.
        for (String message : new String[]{"Join me", "Rank #1 today? 50% off & more / see"}) {
            Intent line = share(TDSGlobalShareComponent.INSTANCE.share(game.activity)
                    .addDescription("https://game.example/event", message), ShareTaskFactory.SHARE_PLATFORM_LINE);
            assertEquals(Intent.ACTION_VIEW, line.getAction());
            assertTrue(line.getDataString().startsWith("line://msg/text/"));
            assertEquals(message, line.getData().getLastPathSegment());
        }
        assertTrue(answers.isEmpty());
    }

    @Test
    public void sharesWithoutUsableContentAnswerShareFailed() {
        // The three failures are: no content at all, a null image uri, and a URL sent to platform
        // 99, which gets no intent. That makes exactly three failed answers.
        assertNull(share(TDSGlobalShareComponent.INSTANCE.share(game.activity), ShareTaskFactory.SHARE_PLATFORM_LINE));
        assertNull(share(TDSGlobalShareComponent.INSTANCE.share(game.activity).setImageUri(null),
                ShareTaskFactory.SHARE_PLATFORM_LINE));
        assertNull(share(TDSGlobalShareComponent.INSTANCE.share(game.activity).addUri("https://game.example"), 99));
        assertEquals(3, answers.size());
        assertTrue(answers.toString(), answers.stream().allMatch("failed"::equals));
    }

    @Test
    public void twitterShareStartsTwitterShareActivityWhoseSignatureCheckStopsIt() {
        Intent twitter = share(TDSGlobalShareComponent.INSTANCE.share(game.activity)
                .addDescription("https://game.example/event", "Join me"), ShareTaskFactory.SHARE_PLATFORM_TWITTER);
        assertEquals(TwitterShareActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals("Join me", twitter.getStringExtra(TwitterShareActivity.MESSAGE_EXTRA_STR_PARAMS));
        assertEquals("https://game.example/event", twitter.getStringExtra(TwitterShareActivity.URI_EXTRA_STR_PARAMS));

        // Building the activity with the share intent throws. The top stack frame shows the throw
        // comes from checkSignature, and no share answer is given.
        Throwable stopped = assertThrows(Throwable.class,
                () -> Robolectric.buildActivity(TwitterShareActivity.class, twitter).create());
        assertEquals("checkSignature", stopped.getStackTrace()[0].getMethodName());
        assertTrue(answers.isEmpty());
    }
}
