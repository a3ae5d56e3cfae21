/*
 * Stores third-party sign-in tokens as JSON in the SP store "TDS_AUTHORIZATION_PREFERENCE", with
 * one entry per login type code and a record of the type saved last. saveToken writes both that
 * record and the per-type entry. getCurrentThirdToken and clearCurrentThirdToken read the recorded
 * type to decide which entry they touch.
 */
package com.xd.intl.account.model;

import com.google.gson.Gson;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.utils.SP;

public class AuthorizationPreferenceImpl implements IAuthorizationPreference {
    protected static final String CURRENT_SIGN_TYPE = "CURRENT_SIGN_TYPE";
    protected static final String CURRENT_SIGN_TYPE_VALUE = "CURRENT_SIGN_TYPE_VALUE";
    protected static final String AUTHORIZATION_PREFERENCE = "TDS_AUTHORIZATION_PREFERENCE";

    protected SP mAuthorizationPreference;

    public AuthorizationPreferenceImpl() {
        mAuthorizationPreference = SP.getSP(AUTHORIZATION_PREFERENCE);
    }

    @Override
    public void clearCurrentThirdToken() {
        // With nothing saved yet, the type falls back to -1, so the removal targets a key that
        // saveToken writes only for a login type whose code is -1.
        int currentType = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1);
        String key = flatMapTypeToKey(currentType);
        mAuthorizationPreference.remove(key);
    }

    @Override
    public void clearToken() {
        // Wipes the whole store, including CURRENT_SIGN_TYPE, so getCurrentThirdToken afterwards
        // looks up type -1.
        mAuthorizationPreference.clear();
    }

    @Override
    public void clearToken(LoginEntryType type) {
        // Only the per-type entry goes; CURRENT_SIGN_TYPE stays, so if this was the current type,
        // getCurrentThirdToken then returns null.
        String key = flatMapTypeToKey(type.getType());
        mAuthorizationPreference.remove(key);
    }

    /**
     * The key is the runtime class's simple name plus the type code: type 3 in this class gives
     * "AuthorizationPreferenceImpl3". A subclass therefore gets its own key prefix in the same
     * store.
     */
    protected String flatMapTypeToKey(int type) {
        return getClass().getSimpleName() + type;
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        int currentType = mAuthorizationPreference.getInt(CURRENT_SIGN_TYPE, -1);
        return getToken(currentType);
    }

    @Override
    public SignInToken getToken(int type) {
        String key = flatMapTypeToKey(type);
        String content = mAuthorizationPreference.getString(key, null);
        // A missing entry gives null content, and Gson returns null for it, so callers get null
        // rather than an exception.
        return new Gson().fromJson(content, SignInToken.class);
    }

    @Override
    public void saveToken(LoginEntryType type, SignInToken token) {
        int currentType = type.getType();
        mAuthorizationPreference.putInt(CURRENT_SIGN_TYPE, currentType);
        // A second copy goes under a fixed key, besides the per-type entry written below.
        mAuthorizationPreference.putString(CURRENT_SIGN_TYPE_VALUE, new Gson().toJson(token));
        String key = flatMapTypeToKey(currentType);
        mAuthorizationPreference.putString(key, new Gson().toJson(token));
    }
}
