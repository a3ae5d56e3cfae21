/*
 * Token storage facade: each token method forwards to a preference store that init() creates.
 * init() must therefore run before any save, get or clear call. Language setting is accepted and
 * ignored. The with() methods start an authorization flow from an Activity or a Fragment,
 * returning a new AuthorizationTask on every call with no shared state.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.app.Fragment;

import com.xd.intl.account.base.AuthorizationTask;
import com.xd.intl.account.base.IAuthorizationLanguage;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.model.AuthorizationPreferenceImpl;
import com.xd.intl.account.model.IAuthorizationPreference;

/**
 * 海外: 记录Token操作
 */
public enum TDSXDGAuthorizationComponent implements IAuthorizationPreference, IAuthorizationLanguage {

    INSTANCE;

    /**
     * Null until init(); every token method dereferences it directly.
     */
    private IAuthorizationPreference mPreference;

    TDSXDGAuthorizationComponent() {
    }

    /**
     * Calling again replaces the store object. Whatever AuthorizationPreferenceImpl keeps
     * persistently is not cleared here.
     */
    public void init() {
        this.mPreference = new AuthorizationPreferenceImpl();

    }

    @Override
    public void saveToken(LoginEntryType loginEntryType, SignInToken signInToken) {
        mPreference.saveToken(loginEntryType, signInToken);
    }

    @Override
    public SignInToken getToken(int loginEntryType) {
        return mPreference.getToken(loginEntryType);
    }

    @Override
    public SignInToken getCurrentThirdToken() {
        return mPreference.getCurrentThirdToken();
    }

    @Override
    public void clearToken() {
        mPreference.clearToken();
    }

    @Override
    public void clearCurrentThirdToken() {
        mPreference.clearCurrentThirdToken();
    }

    @Override
    public void clearToken(LoginEntryType loginEntryType) {
        mPreference.clearToken(loginEntryType);
    }

    /**
     * 空实现，不处理语言设置
     */
    @Override
    public void setLanguage(int language) {

    }

    /**
     * Authorization start.
     *
     * @param activity the activity
     * @return the authorization login
     * @see #with(Fragment)  new instance by fragment
     * @see AuthorizationTask
     */
    public AuthorizationTask with(Activity activity) {
        return new AuthorizationTask(activity);
    }

    /**
     * Authorization start.
     *
     * @param fragment the fragment
     * @return the authorization login
     * @see #with(Activity)  new instance by activity
     * @see AuthorizationTask
     */
    public AuthorizationTask with(Fragment fragment) {
        return new AuthorizationTask(fragment);
    }

}
