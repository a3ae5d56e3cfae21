/*
 * Singleton facade over an account data source: init() builds the delegate, and every data method
 * calls checkInit() first. processSignIn chains signIn, then saving the access token, then
 * getUserInfo. getUserInfo enriches the fetched user from GlobalUserStore and saves it back. Its
 * flatMap reads the stored access token, so the token must be saved before the user request emits.
 * Only processSignIn subscribes; the other methods return cold observables for the caller to
 * subscribe to.
 */
package com.xd.intl.account.impl;

import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.model.AccountDataSourceImpl;
import com.xd.intl.account.model.IAccountDataSource;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;

import java.util.List;

/**
 * 海外用户相关数据交互
 */
public enum TDSGlobalAccountComponent implements IAccountDataSource {

    INSTANCE;

    /**
     * Null until init() runs; every delegating method depends on checkInit() to catch this.
     */
    private IAccountDataSource mAccountDataSource;
    private boolean init;

    TDSGlobalAccountComponent() {
    }

    /**
     * Must run before any data method. A second call replaces the data source with a new one.
     */
    public void init() {
        this.mAccountDataSource = new AccountDataSourceImpl("tds");
        this.init = true;
    }

    public boolean initialized() {
        return this.init;
    }

    /**
     * Throws instead of returning, so callers get an IllegalArgumentException rather than a null
     * dereference on the delegate.
     */
    public void checkInit() {
        if (!this.init) {
            throw new IllegalArgumentException("AccountComponent must be init!");
        }
    }

    /**
     * 绑定账号
     *
     * @param signInToken
     */
    @Override
    public Observable<BindStatusBean> bind(SignInToken signInToken) {
        checkInit();
        return mAccountDataSource.bind(signInToken);
    }

    /**
     * SDK Token
     */
    @Override
    public Observable<TapSessionToken> connectTDSServer() {
        checkInit();
        return mAccountDataSource.connectTDSServer();
    }

    @Override
    public Observable<List<BindItemBean>> getBindAccountStatus() {
        checkInit();
        return mAccountDataSource.getBindAccountStatus();
    }

    @Override
    public Observable<XDGUser> getUserInfo() {
        checkInit();

        // The stored user is read when getUserInfo() is called, not when the request emits. A
        // failed read is logged and treated as no previous user.
        XDGUser currentXDUser = null;
        try{
            currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        }catch (IllegalArgumentException e){
            TDSLogger.e(e.getMessage());
        }

        final XDGUser referenceXDUser = currentXDUser;
        return mAccountDataSource.getUserInfo().flatMap(new Func1<XDGUser, Observable<? extends XDGUser>>() {
            @Override
            public Observable<? extends XDGUser> call(XDGUser user) {
                // The access token and the previous login type are copied only while a token is
                // stored. For example, with a token and a stored user of type X, the fetched user
                // gets type X. With no token, the server's login type is kept.
                if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                    user.setAccessToken(GlobalUserStore.INSTANCE.getCurrentAccessToken());
                    if (referenceXDUser != null) {
                        user.setLoginType(referenceXDUser.getLoginType());
                        user.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(referenceXDUser.getLoginType()).getName());
                    }
                }
                // The entry name is always recomputed from the user's final login type. This
                // covers the case where no stored token or user supplied one.
                user.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(user.getLoginType()).getName());
                //保存当前的User
                GlobalUserStore.INSTANCE.saveXDUser(user);
                return Observable.just(user);
            }
        });
    }

    /**
     * Results reach the callback on the main thread, while the requests are subscribed on the io
     * scheduler.
     */
    @Override
    public void processSignIn(SignInToken token, String uuid, CallbackStub<XDGUser> callback) {
        checkInit();

        mAccountDataSource.signIn(token, uuid)
                .flatMap(new Func1<XDAccessToken, Observable<XDGUser>>() {
                    @Override
                    public Observable<XDGUser> call(XDAccessToken xdAccessToken) {
                        // Saved before getUserInfo(), whose flatMap checks GlobalUserStore for a
                        // token. Without this step the fetched user would get no access token and
                        // would keep the server's login type.
                        GlobalUserStore.INSTANCE.saveAccessToken(xdAccessToken);
                        return getUserInfo();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber(callback));
    }

    /**
     * Access Token
     *
     * @param token
     * @param uuid
     */
    @Override
    public Observable<XDAccessToken> signIn(SignInToken token, String uuid) {
        checkInit();
        return mAccountDataSource.signIn(token, uuid);
    }

    /**
     * 解除绑定
     *
     * @param loginEntryType
     */
    @Override
    public Observable<BindStatusBean> unBind(LoginEntryType loginEntryType) {
        checkInit();
        return mAccountDataSource.unBind(loginEntryType);
    }
}
