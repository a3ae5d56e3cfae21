/*
 * Exposes the account HTTP calls of an AccountService obtained from Skynet for a named Retrofit
 * client. Most methods hand back the service's Observable unchanged, so the caller chooses threads
 * and subscribes. processSignIn is the exception: it chains sign-in with a user-info fetch,
 * attaches the issued token to the user, and delivers the result to a callback on the Android main
 * thread.
 */
package com.xd.intl.account.model;

import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.Skynet;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.service.AccountService;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;

import java.util.List;

/**
 * 账号的数据
 */

public class AccountDataSourceImpl implements IAccountDataSource {

    /**
     * Every request in this class goes through this one service, created once from the Retrofit
     * client registered under the name given to the constructor.
     */
    private final AccountService mApiService;

    public AccountDataSourceImpl(String retrofitName) {
        this.mApiService = Skynet.getService(retrofitName, AccountService.class);
    }

    @Override
    public Observable<BindStatusBean> bind(SignInToken token) {
        return mApiService.bindAccount(token);
    }

    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        return mApiService.connectTDSServer();
    }


    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        return mApiService.getBindAccountStatus();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        return mApiService.getUserInfo();
    }

    /**
     * flatMap sequences the two requests, so getUserInfo is only requested after signIn has
     * emitted an access token. A failure in either request ends the chain before any user reaches
     * the callback. The work runs on the io scheduler, and results are observed on the main thread
     * so the callback can touch UI.
     */
    @Override
    public void processSignIn(SignInToken token, String uuid, CallbackStub<XDGUser> callback) {
        signIn(token, uuid).flatMap(new Func1<XDAccessToken, Observable<XDGUser>>() {
            @Override
            public Observable<XDGUser> call(final XDAccessToken accessToken) {
                return mApiService.getUserInfo().flatMap(new Func1<XDGUser, Observable<XDGUser>>() {
                    @Override
                    public Observable<XDGUser> call(XDGUser user) {
                        // Puts the token from the first request onto the fetched user, so the
                        // callback receives both in one object.
                        user.setAccessToken(accessToken);
                        return Observable.just(user);
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<XDGUser>(callback));
    }

    @Override
    public Observable<XDAccessToken> signIn(SignInToken token, String uuid) {
        return mApiService.signIn(token, uuid);
    }

    @Override
    public Observable<BindStatusBean> unBind(LoginEntryType loginEntryType) {
        // Only the entry type's integer code is sent, wrapped in an UnbindTypeBean.
        return mApiService.unbindAccount(new UnbindTypeBean(loginEntryType.getType()));
    }

}
