/*
 * Server account operations returned as Observables: bind, session token, bind list, user info,
 * sign-in and unbind. processSignIn is the only one that reports through a CallbackStub instead of
 * returning an Observable.
 */
package com.xd.intl.account.model;

import com.taptap.reactor.Observable;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;

import java.util.List;

/**
 * 账号相关的服务端数据
 */
public interface IAccountDataSource {

    Observable<BindStatusBean> bind(SignInToken token);

    Observable<TapSessionToken> connectTDSServer();

    Observable<List<BindItemBean>> getBindAccountStatus();

    Observable<XDGUser> getUserInfo();

    void processSignIn(SignInToken token, String uuid, CallbackStub<XDGUser> callback);

    Observable<XDAccessToken> signIn(SignInToken token, String uuid);

    Observable<BindStatusBean> unBind(LoginEntryType loginEntryType);
}
