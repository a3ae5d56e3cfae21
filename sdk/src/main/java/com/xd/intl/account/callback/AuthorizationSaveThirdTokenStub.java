/*
 * Default callback: start is ignored, success saves the token under its entry type, and failure
 * and cancel only log. A subclass that overrides signInSuccess must call super for the token to be
 * saved. XDGAccount.bindByType overrides it without calling super, so a bind never replaces the
 * saved current token.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.common.utils.TDSLogger;

/**
 * 授权成功时保存第三方凭证（子类通过 super.signInSuccess 保存）
 */
public abstract class AuthorizationSaveThirdTokenStub implements AuthorizationCallback {

    @Override
    public void signInStart() {
    }

    @Override
    public void signInSuccess(LoginEntryType loginEntry, SignInToken token) {
        TDSXDGAuthorizationComponent.INSTANCE.saveToken(loginEntry, token);
    }

    @Override
    public void signInFailed(LoginEntryType loginEntry, String error) {
        TDSLogger.e("authorization failed: " + loginEntry.getName() + ", " + error);
    }

    @Override
    public void signInCancel(LoginEntryType loginEntry) {
        TDSLogger.w("authorization cancelled: " + loginEntry.getName());
    }
}
