/*
 * Persists the user and access token as Gson JSON strings under two keys of one SP store named
 * TDS_ACCOUNT_PREFERENCE; every read and write goes straight to that store, with no caching here.
 */
package com.xd.intl.common.model;

import com.google.gson.Gson;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.utils.SP;

public class AccountPreferenceImpl implements IAccountPreference {

    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";
    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";
    private static final String TDS_USER = "TDS_USER";

    private SP mAccountPreference;

    public AccountPreferenceImpl() {
       mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    }

    @Override
    public void clearToken() {
        // clear is called on the whole store with no key, so it is not limited to the ACCESS_TOKEN
        // entry.
        mAccountPreference.clear();
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        String str = mAccountPreference.getString(ACCESS_TOKEN, null);
        // When the key is absent, the default null reaches Gson, which returns null, so callers
        // get null when no token has been saved.
        return new Gson().fromJson(str, XDAccessToken.class);
    }

    @Override
    public XDGUser getCurrentXDUser() {
        String str = mAccountPreference.getString(TDS_USER, null);
        return new Gson().fromJson(str, XDGUser.class);
    }

    @Override
    public void saveAccessToken(XDAccessToken currentAccessToken) {
        mAccountPreference.putString(ACCESS_TOKEN, new Gson().toJson(currentAccessToken));
    }

    @Override
    public void saveXDUser(XDGUser currentUser) {
        mAccountPreference.putString(TDS_USER, new Gson().toJson(currentUser));
    }
}
