/*
 * Local store of third-party tokens, saved per entry type and read back by numeric type. It keeps
 * a current token and can clear all tokens, only the current one, or one type.
 */
package com.xd.intl.account.model;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;

/**
 * 第三方授权凭证的本地存储
 */
public interface IAuthorizationPreference {

    void saveToken(LoginEntryType loginEntryType, SignInToken signInToken);

    SignInToken getToken(int loginEntryType);

    SignInToken getCurrentThirdToken();

    void clearToken();

    void clearCurrentThirdToken();

    void clearToken(LoginEntryType loginEntryType);
}
