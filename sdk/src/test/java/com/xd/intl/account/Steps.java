package com.xd.intl.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tds.common.bridge.BridgeCallback;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.testing.GameRule;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Shared steps of the account tests: answers of async calls, paced sign-ins, the last toast, the spinner. */
final class Steps {
    private static long lastStep;

    private Steps() {
    }

    /** Runs the step once 500 ms passed since the last one (CheckClickHelper drops faster sign-in taps). */
    static void paced(Runnable step) {
        GameRule.idleUntil(() -> System.currentTimeMillis() - lastStep > 520);
        step.run();
        lastStep = System.currentTimeMillis();
    }

    /** The user, else the error, that the (paced) call answers. */
    static Object answer(Consumer<Callback<XDGUser>> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        paced(() -> call.accept((user, error) -> got.set(user != null ? user : error)));
        GameRule.idleUntil(() -> got.get() != null);
        return got.get();
    }

    /** The JSON the (paced) bridge call answers. */
    static String bridge(Consumer<BridgeCallback> call) {
        AtomicReference<String> got = new AtomicReference<>();
        paced(() -> call.accept(got::set));
        GameRule.idleUntil(() -> got.get() != null);
        return got.get();
    }

    static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a loading spinner (TDSToastManager.showLoading) is showing over the game. */
    static boolean loading() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup content = dialog.findViewById(android.R.id.content);
            if (dialog.isShowing() && content.getChildCount() > 0 && content.getChildAt(0) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }
}
