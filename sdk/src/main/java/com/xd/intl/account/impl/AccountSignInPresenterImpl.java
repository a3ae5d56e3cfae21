/*
 * Runs the sign-in flow for a chosen login entry and reports the outcome through one callback.
 * login() checks the network, refuses duplicates through loginStatus and a fast-click check, then
 * starts third-party authorization. A successful token goes to processLoginByToken(), which signs
 * in to the account server and saves the user. If the TDSUser session is missing or belongs to
 * another id, syncTDSServer() fetches a session token and syncWithSessionToken() creates the
 * TDSUser. Every outcome is delivered through mCallback, whose wrapper resets loginStatus and
 * dismisses the loading.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.text.TextUtils;

import cn.leancloud.LCException;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CheckClickHelper;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.concurrent.atomic.AtomicInteger;

public class AccountSignInPresenterImpl implements AccountContract.AccountSignInPresenter {
    private Activity mActivity;
    private AccountContract.AccountSignInView mView;
    /**
     * Holds 0 when idle or LOGIN_PROCESSING (1) during an attempt. It is set to 1 in signInStart
     * and back to 0 by the callback wrapper or resetLoginStatus().
     */
    private volatile AtomicInteger loginStatus = new AtomicInteger(0);
    private static final int LOGIN_PROCESSING = 1;
    private CallbackStub<XDGUser> mCallback;

    /**
     * This constructor leaves mCallback unset. It is called without a null check, so
     * setLoginCallback() must run before login().
     */
    public AccountSignInPresenterImpl(Activity activity) {
        this.mActivity = activity;
    }


    public AccountSignInPresenterImpl(Activity activity, CallbackStub<XDGUser> callback) {
        this.mActivity = activity;
        setLoginCallback(callback);
    }

    //获取开发者的token并登录至小兜云
    private void processLoginByToken(final SignInToken token) {
        //根据之前获得的用户数据进行登录小兜TDSServer
        TDSGlobalAccountComponent.INSTANCE
                .processSignIn(token, LoginLogger.getInstance().getEventSessionId(), new CallbackStub<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                        if (xdgUser != null) {
                            TDSLogger.i("SignIn TDS Account success!");
                            // 登录TDSServer 成功 CloudLog 记录
                            LoginLogger.getInstance().loginPreLoginSuccess();
                            //登录成功保存用户信息
                            xdgUser.setLoginType(token.getLoginType());
                            // The saved user is stamped with the token's login type and that
                            // type's entry name, so later screens know how the user signed in.
                            xdgUser.setLoginTypeEntryName(LoginEntriesHelper.getLoginEntryTypeByType(token.getLoginType()).getName());
                            GlobalUserStore.INSTANCE.saveXDUser(xdgUser);
                            try {
                                //判断tds的currentUser是否存在
                                final TDSUser user = TDSUser.getCurrentUser();
                                // Both a missing TDSUser and one with a different objectId need a
                                // fresh session. syncTDSServer() then reports the result itself,
                                // and the return skips the dismiss below.
                                if (user == null || !TextUtils.equals(user.getObjectId(), xdgUser.getId())) {
                                    //登录tds服务器
                                    syncTDSServer(xdgUser);
                                    return;
                                } else {
                                    mCallback.onCallback(xdgUser, null);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                                TDSLogger.e(e.getMessage());
                                mCallback.onCallback(xdgUser, null);
                            }
                            if (mView != null) {
                                mView.dismissSignIn();
                            }
                        } else {
                            // 登录TDSServer 失败 CloudLog 记录
                            LoginLogger.getInstance().loginPreLoginFailed(xdgError.getDetailDebugMsg());
                            TDSLogger.i("SignIn TDS Account failed code:[" + xdgError.getCode() + "] message:[" + xdgError.getMessage() + "]");
                            //401 时自己的认证信息全部过期，需要重新授权
                            if (xdgError.getCode() == 401) {
                                GlobalUserStore.INSTANCE.clearToken();
                            }
                            TDSToastManager.instance().showShortMessage(mActivity, xdgError.getMessage());
                            mCallback.onCallback(null, xdgError);
                        }
                    }
                });
    }

    private void syncTDSServer(final XDGUser xdgUser) {
        //与TDSServer建立连接
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<TapSessionToken>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // This loading is closed by the mCallback wrapper once
                        // syncWithSessionToken reports.
                        TDSToastManager.instance().showLoading(mActivity);
                    }

                    @Override
                    public void onCallback(TapSessionToken token, XDGError xdgError) {
                        TDSLogger.i("connect TDSServer successful : " + (xdgError == null));
                        // mCallback callback here
                        syncWithSessionToken(token, xdgError, xdgUser);
                    }
                }));
    }

    private void syncWithSessionToken(TapSessionToken sessionToken, XDGError xdgError, XDGUser xdgUser) {
        // There are three outcomes: a connect error is passed through, a non-empty session token
        // creates the TDSUser, and a missing or empty token yields error 9999.
        if (xdgError != null) {
            mCallback.onCallback(null, xdgError);
        } else if (sessionToken != null && !TextUtils.isEmpty(sessionToken.sessionToken)) {
            try {
                TDSUser tdsUser = TDSUser.createWithSessionToken(TDSUser.class, xdgUser.getId(), sessionToken.sessionToken);
                // A null TDSUser counts as failure: the stored token is cleared and a
                // network-dependent toast is shown.
                if (tdsUser == null) {
                    GlobalUserStore.INSTANCE.clearToken();
                    String message = Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_authorization_failed" : "tds_network_error_login");
                    TDSToastManager.instance().showShortMessage(mActivity, message);
                    mCallback.onCallback(null, new XDGError(AbstractSubscriber.COMMON_ERROR, "login failed while create TDSUser"));
                } else {
                    mCallback.onCallback(xdgUser, null);
                    if (mView != null) {
                        mView.dismissSignIn();
                    }
                }
            } catch (Throwable e) {
                try {
                    // Only LCException is treated as an authorization failure. Any other
                    // throwable, or an error in this handling, falls through and reports success
                    // for the saved user.
                    if (e instanceof LCException) {
                        GlobalUserStore.INSTANCE.clearToken();
                        String message = !NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_network_error_login" : "tds_authorization_failed";
                        message = Res.getStringValue(mActivity, message);
                        TDSToastManager.instance().showShortMessage(mActivity, message);
                        mCallback.onCallback(null, new XDGError(AbstractSubscriber.COMMON_ERROR, "login failed while create TDSUser"));
                        return;
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    TDSLogger.e(ex.getMessage());
                }
                e.printStackTrace();
                TDSLogger.e(e.getMessage());
                mCallback.onCallback(xdgUser, null);
                if (mView != null) {
                    mView.dismissSignIn();
                }
            }
        } else {
            mCallback.onCallback(null, new XDGError(9999, "fetch tap session token error"));
        }
    }

    @Override
    public void attachView(AccountContract.AccountSignInView view) {
        mView = view;
    }

    @Override
    public void unAttachView() {
        mView = null;
        mActivity = null;
    }

    @Override
    public void filterLoginEntries(LoginEntriesConfig config) {
        //加载登录入口
        this.mView.showSignIn(config.getLoginEntryList());
    }

    @Override
    public void login(final LoginEntryType loginEntryType) {
        // The chosen type is recorded before any check, so even an offline attempt updates it.
        CloudLogHelper.lastLoginType = loginEntryType.getName();
        //登录前检查网络是否可用，无网进行提示
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            //tds_network_error_login 网络错误
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_login"));
            // The offline error uses the entry's type as its code and the localized text as its
            // message.
            mCallback.onCallback(null, new XDGError(loginEntryType.getType(), Res.getStringValue(mActivity, "tds_network_error_login")));
            return;
        }
        //登录进行中时防止重复登录
        if (loginStatus.get() == LOGIN_PROCESSING) {
            return;
        }
        if (CheckClickHelper.isFastDoubleClick()) {
            return;
        }
        //开始登录
        TDSXDGAuthorizationComponent.INSTANCE
                .with(mActivity)
                .signIn(loginEntryType, new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInStart() {
                        TDSToastManager.instance().showLoading(mActivity);
                        // The processing flag is raised only once authorization actually starts,
                        // alongside the loading.
                        resetLoginStatus(LOGIN_PROCESSING);
                        LoginLogger.getInstance().login2Authorize();
                    }

                    @Override
                    public void signInSuccess(LoginEntryType loginEntry, SignInToken token) {
                        super.signInSuccess(loginEntry, token);
                        String message = "Authorization Success," + loginEntry.getName() + " Start to SignIn TDS Account";
                        TDSLogger.i(message);
                        // Hands the third-party token to the account-server sign-in. The result
                        // reaches mCallback from there.
                        processLoginByToken(token);
                        LoginLogger.getInstance().login2AuthorizeSuccess();
                    }

                    @Override
                    public void signInFailed(LoginEntryType loginEntry, String error) {
                        super.signInFailed(loginEntry, error);
                        TDSLogger.i("Login failed:" + loginEntryType.getName());
                        // 第三方登录授权失败 CloudLog 记录
                        TDSToastManager.instance().showShortMessage(mActivity,
                                Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_authorization_failed" : "tds_network_error_login"));
                        // The third-party error text is used both as the message and as the
                        // detail.
                        mCallback.onCallback(null, new XDGError(loginEntry.getType(), error, error));
                        LoginLogger.getInstance().login2AuthorizeFailed(error);
                    }

                    @Override
                    public void signInCancel(LoginEntryType loginEntry) {
                        super.signInCancel(loginEntry);
                        // 第三方登录授权取消 CloudLog 记录
                        String message = "Login signInCancel:" + loginEntryType.getName();
                        TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_authorization_cancel"));
                        TDSLogger.i(message);
                        mCallback.onCallback(null, new XDGError(loginEntry.getType(), Res.getStringValue(mActivity, "tds_authorization_cancel")));
                        LoginLogger.getInstance().login2AuthorizeFailed(message);
                    }
                });
    }

    @Override
    public void resetLoginStatus() {
        // Sets the status back to idle so that login() accepts a new attempt.
        resetLoginStatus(0);
    }

    public void resetLoginStatus(int status) {
        loginStatus.set(status);
    }

    /**
     * Replaces the callback (the two-argument constructor sets it here too). The wrapper resets the
     * status to 0 and ends the loading before forwarding any result, success or failure, so a
     * finished attempt never keeps login() or the game blocked.
     */
    public void setLoginCallback(final CallbackStub<XDGUser> callback) {
        this.mCallback = new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                resetLoginStatus();
                TDSToastManager.instance().dismiss();
                callback.onCallback(xdgUser, xdgError);
            }
        };
    }
}
