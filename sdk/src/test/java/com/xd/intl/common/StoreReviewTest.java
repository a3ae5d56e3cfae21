/*
 * Checks that XDGSDK.storeReview starts a view intent for the app's own market details page, aimed
 * at the com.android.vending package.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreReviewTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void storeReviewOpensTheGamesStorePage() {
        game.initAndAgree();
        XDGSDK.storeReview();

        // The shadow hands back the intent the activity started, without launching anything.
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + game.activity.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }
}
