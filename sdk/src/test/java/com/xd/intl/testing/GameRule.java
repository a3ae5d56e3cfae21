package com.xd.intl.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.callback.XDGInitCallback;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: starts the stand-in server around a test, gives a game Activity, plays the
 * player's part (page loads, taps) and runs the main looper while background calls finish.
 * Each test class runs in a JVM of its own (surefire reuseForks=false), so the SDK's statics
 * start fresh per class.
 */
public class GameRule extends ExternalResource {

    public StandInServer server;
    public ActivityController<Activity> controller;
    public Activity activity;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start();
        server.memory.put("ip.countryCode", "SG");
        server.memory.put("ip.timeZone", "Asia/Singapore");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @Override
    protected void after() {
        server.close();
    }

    /** XDGSDK.init as the game calls it, with Agree tapped on the agreement dialog; the answer. */
    public String initAndAgree() {
        AtomicReference<String> result = initToAgreement();
        waitForView("AgreementDialogFragment", "btn_agree").performClick();
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** XDGSDK.init as the game calls it, up to the loaded agreement page; the answer comes later. */
    public AtomicReference<String> initToAgreement() {
        return initToAgreement(null);
    }

    /** The same with XDGSDK.initWithConfig and that config (null: XDGSDK.init, XDConfig.json). */
    public AtomicReference<String> initToAgreement(XDConfig config) {
        final AtomicReference<String> result = new AtomicReference<>();
        XDGInitCallback callback = new XDGInitCallback() {
            @Override
            public void initCallback(boolean isSuccess, String message) {
                result.set(isSuccess + ":" + message);
            }
        };
        if (config == null) {
            XDGSDK.init(activity, callback);
        } else {
            XDGSDK.initWithConfig(activity, config, callback);
        }
        loadAgreementPage();
        return result;
    }

    /** Lets the shown agreement page finish loading, so its buttons show. */
    public void loadAgreementPage() {
        WebView page = (WebView) waitForView("AgreementDialogFragment", "web_agreement_container");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
    }

    /** Recreates the game's Activity, as a rotation does; activity is the new one. */
    public void recreate() {
        activity = controller.recreate().get();
    }

    /** The view with that id name inside the fragment shown under that tag, once it is shown. */
    public View waitForView(String tag, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        final View[] found = new View[1];
        idleUntil(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            View view = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(id);
            found[0] = view != null && view.isShown() ? view : null;
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (at most about ten seconds). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
