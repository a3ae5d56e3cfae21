/*
 * Signs in as a guest without any network call or activity result: login() reports the start,
 * picks an ID and reports success with a guest token at once. release() drops the callback, so
 * login() must run before it.
 */
package com.xd.intl.account.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.XDConfigManager;

public class GuestSignInImpl implements ISignInTask {
    private AuthorizationSaveThirdTokenStub mCallback;

    public GuestSignInImpl(AuthorizationSaveThirdTokenStub callback) {
        this.mCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void login() {
        mCallback.signInStart();

        String uid = CurrentSessionDataManager.getInstance().getGuestUniqueID();

        boolean isRegionCN = XDConfigManager.getInstance().isRegionTypeCN();
        // In the CN region a non-empty ID from GUIDHelper replaces the session guest ID. An empty
        // one keeps the session ID.
        if (isRegionCN) {
            String cnUID = GUIDHelper.INSTANCE.getUID();
            if (!TextUtils.isEmpty(cnUID)) {
                uid = cnUID;
            }
        }
        // The guest token carries the chosen ID as its second field and an empty string as its
        // third.
        mCallback.signInSuccess(LoginEntryType.GUEST, new SignInToken(LoginEntryType.GUEST.getType(), uid, ""));
    }

    @Override
    public void release() {
        this.mCallback = null;
    }
}
