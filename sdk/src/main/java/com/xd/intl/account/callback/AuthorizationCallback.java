/*
 * signInStart is sent by AbstractSignInTask.login; the other three methods carry the outcome for
 * one entry type.
 */
package com.xd.intl.account.callback;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;

/**
 * 第三方授权结果
 */
public interface AuthorizationCallback {

    void signInStart();

    void signInSuccess(LoginEntryType loginEntry, SignInToken token);

    void signInFailed(LoginEntryType loginEntry, String error);

    void signInCancel(LoginEntryType loginEntry);
}
