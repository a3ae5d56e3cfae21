package com.taptap.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.reactor.RxBus;

/**
 * Stand-in for TapTap's sign-in. No app or web page is opened: the outcome of the next
 * startTapLogin is the one chosen beforehand with setNextLoginResult (a token: success, an error:
 * failure, neither: cancel); with nothing chosen it is a cancel. A choice is used by one sign-in
 * only. The answer reaches the registered callback later on the main thread; a success also
 * becomes the current AccessToken. The authorization events go out on RxBus as the sign-in goes.
 */
public class TapLoginHelper {
    private static TapLoginResultCallback sCallback;
    private static AccessToken sNextToken;
    private static AccountGlobalError sNextError;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginError(AccountGlobalError error);

        void onLoginCancel();
    }

    /** The test's choice for the next sign-in: a token for success, else an error, else (both null) a cancel. */
    public static synchronized void setNextLoginResult(AccessToken token, AccountGlobalError error) {
        sNextToken = token;
        sNextError = error;
    }

    public static synchronized void registerLoginCallback(TapLoginResultCallback callback) {
        sCallback = callback;
    }

    public static synchronized void startTapLogin(Activity activity, String... permissions) {
        final AccessToken token = sNextToken;
        final AccountGlobalError error = sNextError;
        sNextToken = null;
        sNextError = null;
        RxBus.getInstance().post(new AuthorizationOpenEvent());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RxBus.getInstance().post(new AuthorizationBackEvent());
                TapLoginResultCallback callback;
                synchronized (TapLoginHelper.class) {
                    callback = sCallback;
                }
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                    RxBus.getInstance().post(new AuthorizationTokenEvent());
                    RxBus.getInstance().post(new AuthorizationProfileEvent());
                }
                if (callback == null) {
                    return;
                }
                if (token != null) {
                    callback.onLoginSuccess(token);
                } else if (error != null) {
                    callback.onLoginError(error);
                } else {
                    callback.onLoginCancel();
                }
            }
        });
    }
}
