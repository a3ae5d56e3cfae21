/*
 * Runs the TapTap login flow for a fragment-hosted sign-in. login() registers a fresh result
 * listener and builds the permission list from the TapTap config. It then starts the TapTap login
 * screen and records the start for tracking. Success, error or cancel arrive through the listener,
 * which forwards them to the authorization callback. onActivityResult does nothing because results
 * come only through that listener. Every tracker call is wrapped so that a tracker failure cannot
 * stop the callback from firing.
 */
package com.xd.intl.account.impl;

import android.app.Fragment;
import android.content.Intent;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.xd.intl.account.base.AbstractSignInTask;
import com.xd.intl.account.callback.AuthorizationCallback;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.List;

public class TapTapSignInImpl extends AbstractSignInTask {

    public TapTapSignInImpl(Fragment fragment, AuthorizationCallback callback) {
        super(fragment, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login() {
        // The base class step runs before the attachment check, so it runs even when the fragment
        // is detached and nothing else happens.
        super.login();

        // The flow starts only while the fragment is attached to an activity. Otherwise login()
        // returns without reporting success, failure or cancel.
        if (mFragment != null && mFragment.getActivity() != null) {
            //每次登录都重新注册监听
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {
                    TDSLogger.i("TDSUser login success");

                    try {
                        LoginTrackerHelper.authorizationSuccess();
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }

                    // mCallback is checked on each path because the listener can fire after the
                    // task has dropped its callback.
                    if (mCallback != null) {
                        // The TapTap key id becomes the token's second field and its MAC key the
                        // third.
                        mCallback.signInSuccess(LoginEntryType.TAP_TAP, new SignInToken(LoginEntryType.TAP_TAP.getType(), token.kid, token.mac_key));
                    }
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    TDSLogger.e("login taptap failed by reason: " + error.getMessage());
                    try {
                        LoginTrackerHelper.authorizationFail(error.getMessage());
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }

                    if (mCallback != null) {
                        mCallback.signInFailed(LoginEntryType.TAP_TAP, error.getMessage());
                    }
                }

                @Override
                public void onLoginCancel() {
                    TDSLogger.w("login taptap cancelled");

                    try {
                        LoginTrackerHelper.authorizationCancel();
                    } catch (Throwable e) {
                        TDSLogger.e(e.getMessage());
                    }

                    if (mCallback != null) {
                        mCallback.signInCancel(LoginEntryType.TAP_TAP);
                    }
                }
            });
            // The permission list comes from the TapTap section of the app config when both levels
            // are present.
            List<String> permissionList = null;
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            if (xdConfig != null) {
                TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
                if (tapSdkConfig != null) {
                    permissionList = tapSdkConfig.permissionList;
                }
            }

            String[] permission;
            // A null or empty list falls back to a single "public_profile" scope. A configured
            // list such as ["a","b"] becomes a two-element array.
            if (permissionList != null && permissionList.size() > 0) {
                permission = permissionList.toArray(new String[permissionList.size()]);
            } else {
                permission = new String[]{"public_profile"};
            }

            // The listener is already registered here, so a result that comes back quickly is not
            // lost.
            TapLoginHelper.startTapLogin(mFragment.getActivity(), permission);
            try {
                LoginTrackerHelper.authorizationStart();
            } catch (Throwable e) {
                TDSLogger.e(e.getMessage());
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
