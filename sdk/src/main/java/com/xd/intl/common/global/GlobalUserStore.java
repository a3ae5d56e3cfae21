/*
 * Process-wide holder for the signed-in user and access token, as one enum instance that caches
 * both in memory in front of an AccountPreferenceImpl. init must run before any other accessor.
 * Reads fill the cache from the preference store on first use, and saves update the cache and
 * write through to the store.
 */
package com.xd.intl.common.global;

import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.model.AccountPreferenceImpl;
import com.xd.intl.common.model.IAccountPreference;

public enum GlobalUserStore implements IAccountPreference {
    INSTANCE;
    private XDGUser currentUser;
    private XDAccessToken currentAccessToken;
    private IAccountPreference mAccountPreference;
    private boolean initialized = false;

    /**
     * Every delegating method calls this first, so before init they fail here instead of reaching
     * the still-null mAccountPreference.
     */
    private void checkInit() {
        if (!initialized) {
            throw new IllegalArgumentException("GlobalUserStore must be init!");
        }

    }

    @Override
    public void clearToken() {
        checkInit();
        mAccountPreference.clearToken();
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        checkInit();
        // A null from the store is not cached, so each later call asks the store again until a
        // token is saved.
        if (currentAccessToken == null) {
            currentAccessToken = mAccountPreference.getCurrentAccessToken();
        }
        return currentAccessToken;
    }

    @Override
    public void saveAccessToken(XDAccessToken currentAccessToken) {
        checkInit();
        this.currentAccessToken = currentAccessToken;
        mAccountPreference.saveAccessToken(currentAccessToken);
    }

    public void init() {
        mAccountPreference = new AccountPreferenceImpl();
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The fields are nulled before clearToken runs, so if init never ran the cache is still
     * emptied before checkInit throws.
     */
    public void logout() {
        currentUser = null;
        currentAccessToken = null;
        clearToken();
    }

    @Override
    public XDGUser getCurrentXDUser() {
        checkInit();
        if (currentUser == null) {
            currentUser = mAccountPreference.getCurrentXDUser();
        }
        return currentUser;
    }

    @Override
    public void saveXDUser(XDGUser currentUser) {
        checkInit();
        this.currentUser = currentUser;
        mAccountPreference.saveXDUser(currentUser);
    }
}
