/*
 * Delivers Firebase push messages to TDSGlobalFirebaseMessagingService under Robolectric and
 * checks what tapping each posted notification opens. The setup saves a signed-in user with id
 * 1001 and turns push on for that user. receive builds a RemoteMessage the way a server push
 * arrives, hands it to the service and returns the Intent stored in the newest notification. The
 * tests then start that Intent. For the signed-in user it launches NotificationActivity, whose
 * WebViewDialogFragment loads the message URL. For another uid it targets the game's launcher
 * activity, and with push off nothing is posted.
 */
package com.xd.intl.common.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.xd.intl.common.R;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.firebase.view.NotificationActivity;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.testing.GameRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The first test appends the loop index, giving three distinct URLs such as URL + "0", URL +
     * "1" and URL + "2", so each page can be matched to its own message.
     */
    private static final String URL = "https://game.example/news";

    @Rule
    public GameRule game = new GameRule();

    /**
     * Robolectric's shadow of this manager records every notification posted in the test, and both
     * tests count that list.
     */
    private NotificationManager notifications;

    @Before
    public void signInWithPushOn() {
        // The || short-circuits, so initAndAgree (init plus tapping Agree) runs only when the SDK
        // is not initialised yet. Its answer has the form isSuccess + ":" + message, so success
        // starts with "true".
        assertTrue(XDGSDK.isInitialized() || game.initAndAgree().startsWith("true"));
        XDGUser user = new XDGUser();
        // Id 1001 is the xdg_uid the messages must carry to count as the signed-in user's; any
        // other uid takes the launcher path.
        user.setId("1001");
        GlobalUserStore.INSTANCE.saveXDUser(user);
        XDGSDK.setCurrentUserPushServiceEnable(true);
        notifications = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Intent receive(String uid, String url) {
        Bundle bundle = new Bundle();
        // The gcm.n.* keys are Firebase's notification fields, which carry the title and body.
        // xdg_notify_url and xdg_uid travel as data entries.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "News");
        bundle.putString("gcm.n.body", "A new event");
        bundle.putString("xdg_notify_url", url);
        bundle.putString("xdg_uid", uid);
        // setupService creates the service, and onMessageReceived is called directly, so any
        // notification is posted before the next line reads the list.
        Robolectric.setupService(TDSGlobalFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Returns null when nothing has been posted. Notifications pile up over one test, so the
        // last entry is taken. getSavedIntent yields the Intent the content PendingIntent would
        // fire.
        return posted.isEmpty() ? null : shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    @Test
    public void eachMessageForTheSignedInUserOpensItsOwnUrlAndClosingThePageFinishes() {
        List<Intent> taps = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            taps.add(receive("1001", URL + i));
        }
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Three entries mean each message got its own notification rather than replacing the
        // previous one.
        assertEquals(3, posted.size());
        assertEquals("News", shadowOf(posted.get(0)).getContentTitle());

        for (int i = 0; i < 3; i++) {
            assertEquals(NotificationActivity.class.getName(), taps.get(i).getComponent().getClassName());
            // setup() runs the activity through create, start and resume with the tapped Intent.
            // Idling the main looper then lets pending fragment work finish before the lookup.
            NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, taps.get(i)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebViewDialogFragment page = (WebViewDialogFragment) opened.getFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG);
            WebView web = page.getView().findViewById(R.id.containerWebView);
            // E.g. for i = 1 the page must have loaded URL + "1", the URL of the second message.
            assertEquals(URL + i, shadowOf(web).getLastLoadedUrl());
            // the player closes the page with its close button, or with back
            if (i == 0) {
                page.getView().findViewById(R.id.webCloseImageView).performClick();
            } else {
                page.getDialog().onBackPressed();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(opened.isFinishing());
        }
    }

    @Test
    public void otherUsersMessageOpensTheLauncherAndPushOffPostsNothing() {
        // Registers a launcher activity with a MAIN/LAUNCHER filter in the shadow package manager,
        // so the launch intent for this package resolves to it.
        ComponentName launcher = new ComponentName(game.activity, "com.game.MainActivity");
        shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Uid 2002 is not the saved 1001, so the tap targets the launcher and carries no "url"
        // extra.
        Intent tap = receive("2002", URL);
        assertEquals(launcher, tap.getComponent());
        assertNull(tap.getStringExtra("url"));

        XDGSDK.setCurrentUserPushServiceEnable(false);
        receive("1001", URL);
        // With push off, the message for 1001 posts nothing, and the count stays at the single
        // notification from the 2002 message.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Started with no notification Intent extras, NotificationActivity finishes itself right
        // away.
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
