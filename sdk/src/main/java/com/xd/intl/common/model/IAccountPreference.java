/*
 * Abstracts storage of the current user and access token: save and get for each, plus clearToken.
 */
package com.xd.intl.common.model;

import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

/**
 * 当前用户与 token 的本地存储
 */
public interface IAccountPreference {

    void clearToken();

    XDAccessToken getCurrentAccessToken();

    XDGUser getCurrentXDUser();

    void saveAccessToken(XDAccessToken currentAccessToken);

    void saveXDUser(XDGUser currentUser);
}
