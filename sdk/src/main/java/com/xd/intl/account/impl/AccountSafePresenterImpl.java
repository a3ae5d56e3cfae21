/*
 * Drives the account-security screen: it shows the signed-in account, lists which third-party
 * entries are bound, and binds, unbinds or deletes the account on request. load() first checks
 * that a user and a third-party token exist. It then fetches the server's bind list and merges it
 * with the configured entries into one row bean per entry for the view. handlerBindAccount()
 * routes a row by its flag: bound rows go to unbind(), and unbound rows go through third-party
 * sign-in and then bind() with the new token. Every request runs on the io scheduler and reports
 * on the main thread. Each callback checks mView, which unAttachView() clears, before touching the
 * screen.
 */
package com.xd.intl.account.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.reactor.Observable;
import com.taptap.reactor.functions.Func1;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.base.AccountContract;
import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.ArrayList;
import java.util.List;

public class AccountSafePresenterImpl implements AccountContract.AccountSafePresenter {
    private Activity mActivity;
    private AccountContract.AccountSafeView mView;
    /**
     * Both components are singletons taken at construction. mAccount issues the server bind,
     * unbind and status requests. mAuthorization runs third-party sign-in and keeps the per-entry
     * tokens.
     */
    private TDSGlobalAccountComponent mAccount;
    private TDSXDGAuthorizationComponent mAuthorization;


    public AccountSafePresenterImpl(Activity activity) {
        this.mActivity = activity;
        this.mAccount = TDSGlobalAccountComponent.INSTANCE;
        this.mAuthorization = TDSXDGAuthorizationComponent.INSTANCE;
    }

    /**
     * 绑定方法
     */
    private void bind(final AccountBindBean bindBean) {
        // Only reached from signIn's success path, which has already shown the loading indicator,
        // so the dismiss below closes that indicator.
        mAccount.bind(bindBean.getToken())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
                @Override
                public void onCallback(BindStatusBean bindStatusBean, final XDGError xdgError) {
                    TDSToastManager.instance().dismiss();
                    // A non-null bean means the server answered. isStatus() then tells success
                    // from a refused bind.
                    if (bindStatusBean != null) {
                        if (bindStatusBean.isStatus()) {
                            // 4097: bind success
                            XDGAccount.getUserStatusChangeCallback().userStatusChange(4097, bindBean.getLoginEntryType().getName().toUpperCase());
                            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_bind_success"));
                        } else {
                            // The refusal message is posted 500 ms after the loading is dismissed.
                            // The server's message wins, and otherwise a text formatted with the
                            // entry's name is used.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String error;
                                    if (xdgError != null) {
                                        error = xdgError.getMessage();
                                    } else {
                                        error = Res.getStringValue(mActivity, "tds_bind_error_reason_format", bindBean.getLoginEntryType().getName());
                                    }
                                    TDSToastManager.instance().showShortMessage(mActivity, error);
                                }
                            }, 500);
                        }
                        // The bean's flag takes the server result whether it succeeded or not, so
                        // the refreshed row shows the real state.
                        bindBean.setBind(bindStatusBean.isStatus());
                        // The view is gone (null) when the screen closed while the bind ran.
                        if (mView != null) {
                            mView.updateBindAccountStatus(bindBean);
                        }
                    } else if (mView != null) {
                        final String message;
                        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
                            message = Res.getStringValue(mActivity, "tds_network_error_safe_retry");
                        } else {
                            message = xdgError.getMessage();
                        }
                        TDSToastManager.instance().showShortMessage(mActivity, message);
                    }
                }
            }));
    }

    /**
     * 登录绑定方法
     */
    private void signIn(final AccountBindBean bindBean) {
        // Checks the network before any authorization screen is opened, so an offline tap only
        // shows a toast.
        if (!NetworkStatusHelper.isNetworkAvailable(mActivity)) {
            TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_network_error_safe_retry"));
            return;
        }
        mAuthorization
            .with(mActivity)
            .signIn(bindBean.getLoginEntryType(), new AuthorizationSaveThirdTokenStub() {
                @Override
                public void signInStart() {
                }

                @Override
                public void signInSuccess(LoginEntryType loginEntry, SignInToken token) {
                    //认证成功开始绑定账号
                    TDSToastManager.instance().showLoading(mActivity);
                    // A fresh bean carries the new token and the entry reported by the callback.
                    // It starts unbound and keeps the original row's config. bind() then sets its
                    // flag from the server result.
                    AccountBindBean accountBindBean = new AccountBindBean(token, loginEntry, false,bindBean.getAccountBindConfig());
                    bind(accountBindBean);

                }

                @Override
                public void signInFailed(LoginEntryType loginEntry, String error) {
                    super.signInFailed(loginEntry, error);

                    // The message is chosen by network state: a plain bind error when online, the
                    // retry text when offline.
                    String message = Res.getStringValue(mActivity, NetworkStatusHelper.isNetworkAvailable(mActivity) ? "tds_bind_error" : "tds_network_error_safe_retry");
                    TDSToastManager.instance().showShortMessage(mActivity, message);
                }

                @Override
                public void signInCancel(LoginEntryType loginEntry) {
                    super.signInCancel(loginEntry);
                    TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_cancel_bind"));
                }
            });
    }

    /**
     * 解绑方法
     */
    private void unbind(final AccountBindBean bindBean) {
        // The uppercased entry name is only used for the status-change notice. If reading it
        // throws, the error is logged and an empty name is sent instead.
        String loginTypeName;
        try {
            loginTypeName = bindBean.getLoginEntryType().getName().toUpperCase();
        } catch (Exception ex) {
            TDSLogger.e(ex.getMessage());
            loginTypeName = "";
        }
        final String finalTargetBindType = loginTypeName;
        mAccount.unBind(bindBean.getLoginEntryType())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The loading starts when the subscription starts and is dismissed first thing
                    // in onCallback, so every outcome closes it.
                    TDSToastManager.instance().showLoading(mActivity);
                }

                @Override
                public void onCallback(BindStatusBean bindStatusBean, XDGError xdgError) {
                    TDSToastManager.instance().dismiss();
                    if (bindStatusBean != null && bindStatusBean.isStatus()) {
                        // 4098: unbind success
                        XDGAccount.getUserStatusChangeCallback().userStatusChange(4098, finalTargetBindType);

                        // Unbinding the entry the user is currently signed in with ends the
                        // session: logout, then back to sign-in. Any other entry just drops its
                        // stored token and refreshes its row.
                        // The view is gone (null) when the screen closed while the request ran;
                        // the account changes still apply.
                        if (bindBean.getLoginEntryType().getType() == mAuthorization.getCurrentThirdToken().getLoginType()) {//将自己的授权信息解绑
                            if (mView != null) {
                                mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success_return_sign"));
                            }
                            XDGAccount.logout();
                            if (mView != null) {
                                mView.returnSignIn();
                            }
                        } else {
                            bindBean.setBind(false);
                            // Only a non-current entry reaches here. Its stored token is dropped
                            // and the row is flipped to unbound in place.
                            mAuthorization.clearToken(bindBean.getLoginEntryType());
                            if (mView != null) {
                                mView.updateBindAccountStatus(bindBean);
                                mView.showToast(Res.getStringValue(mActivity, "tds_unbind_success"));
                            }
                        }
                    } else if (mView != null) {
                        final String message;
                        if (xdgError != null) {
                            message = xdgError.getMessage();
                        } else {
                            message = Res.getStringValue(mActivity, "tds_unbind_error");
                        }
                        // Offline always overrides the message, even when the server returned one.
                        final String finalMessage = !NetworkStatusHelper.isNetworkAvailable(mActivity) ? Res.getStringValue(mActivity, "tds_network_error_safe_retry") : message;

                        TDSToastManager.instance().showShortMessage(mActivity, finalMessage);
                    }
                }
            }));
    }

    @Override
    public void deleteAccount() {
        // Deleting is done by unbinding the guest entry. load() offers it only when the current
        // login is guest and the guest config allows deletion.
        mAccount.unBind(LoginEntryType.GUEST)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new AbstractSubscriber<>(new CallbackStub<BindStatusBean>() {
                @Override
                public void onStart() {
                    super.onStart();
                    TDSToastManager.instance().showLoading(mActivity);
                }

                @Override
                public void onCallback(BindStatusBean bindStatusBean, XDGError xdgError) {
                    TDSToastManager.instance().dismiss();
                    if (bindStatusBean != null && bindStatusBean.isStatus()) {
                        // 4098: unbind success
                        XDGAccount.getUserStatusChangeCallback().userStatusChange(4098, LoginEntryType.GUEST.getName());

                        XDGAccount.logout();
                        // The return-to-sign-in toast goes through the toast manager rather than
                        // the view, so it is shown whether or not a view is attached.
                        TDSToastManager.instance().showShortMessage(mActivity, Res.getStringValue(mActivity, "tds_unbind_guest_return"));
                        // The view is gone (null) when the screen closed while the request ran.
                        if (mView != null) {
                            mView.returnSignIn();
                        }
                    } else if (mView != null) {
                        String message;
                        if (xdgError != null) {
                            message = xdgError.getMessage();
                        } else {
                            message = Res.getStringValue(mActivity, "tds_unbind_error");
                        }
                        // As in unbind(), being offline replaces the server or default message
                        // with the retry text.
                        message = !NetworkStatusHelper.isNetworkAvailable(mActivity) ? Res.getStringValue(mActivity, "tds_network_error_safe_retry") : message;
                        mView.showToast(message);
                    }
                }
            }));
    }

    @Override
    public void attachView(AccountContract.AccountSafeView view) {
        mView = view;
    }

    @Override
    public void unAttachView() {
        // Callbacks still pending after this see a null view and skip all screen updates. load()
        // uses mView without a check, so attachView() must come first.
        mActivity = null;
        mView = null;
    }

    @Override
    public void handlerBindAccount(AccountBindBean accountBindBean) {
        // The row's current flag decides the action: true unbinds it, false starts authorization
        // followed by bind.
        if (accountBindBean.isBind()) {
            unbind(accountBindBean);
        } else {
            signIn(accountBindBean);
        }
    }

    @Override
    public void load() {
        final XDGUser currentUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        final SignInToken signInToken = mAuthorization.getCurrentThirdToken();
        // With no saved user or no third-party token there is nothing to show, so the screen goes
        // back to sign-in without any request.
        if (currentUser == null || signInToken == null) {
            mView.returnSignIn();
            return;
        }
        final List bindEntriesConfig = XDConfigManager.getInstance().getXdConfig().bindEntriesConfig;

        // The third argument enables deletion. It is true only when the token's login type is
        // guest and the guest entry's config permits deleting.
        mView.showCurrentAccountInfo(LoginEntriesHelper.getLoginEntryTypeByType(signInToken.getLoginType()).getName(),
            String.valueOf(currentUser.getId()),
            signInToken.getLoginType() == LoginEntryType.GUEST.getType() && LoginEntriesHelper.isGuestConfigurationCanDeleteAccount(bindEntriesConfig));
        // The server list of bound items is turned into one row per configured entry inside
        // flatMap.
        mAccount.getBindAccountStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Func1<List<BindItemBean>, Observable<List<AccountBindBean>>>() {

                @Override
                public Observable<List<AccountBindBean>> call(List<BindItemBean> bindItemBeans) {
                    List<AccountBindBean> accountBindBeans = new ArrayList<>();
                    if (bindItemBeans != null && bindItemBeans.size() > 0) {
                        // Server names are lowercased, and each configured name is lowercased
                        // before lookup, so matching ignores case: a server "Google" marks config
                        // entry "google" as bound.
                        List<String> bindList = new ArrayList<>(bindItemBeans.size());
                        for (BindItemBean itemBean : bindItemBeans) {
                            bindList.add(itemBean.loginName.toLowerCase());
                        }
                        final List<String> bindAccountList = XDConfigManager.getInstance().getXdConfig().bindEntryList;
                        // Rows follow the order of bindEntryList. If the server list is null or
                        // empty, the result is an empty list even when entries are configured.
                        if (bindAccountList != null && bindAccountList.size() > 0) {
                            for (String entryName : bindAccountList) {
                                // guest entry is not shown as a bindable account
                                if (LoginEntryType.GUEST.getName().equalsIgnoreCase(entryName)) {
                                    continue;
                                }
                                try {
                                    // An entry name the helper rejects with
                                    // IllegalArgumentException is logged and skipped, and the
                                    // remaining entries still produce rows.
                                    final LoginEntryType loginEntryType = LoginEntriesHelper.getLoginEntryTypeByName(entryName);
                                    // The row also gets whatever token is stored for that entry
                                    // type.
                                    final SignInToken token = mAuthorization.getToken(loginEntryType.getType());
                                    final AccountBindBean accountBindBean;
                                    accountBindBean = new AccountBindBean(token, loginEntryType, bindList.contains(entryName.toLowerCase()), LoginEntriesHelper.getLoginEntryConfig(entryName, bindEntriesConfig));
                                    accountBindBeans.add(accountBindBean);
                                } catch (IllegalArgumentException ex) {
                                    TDSLogger.e(ex.getMessage());
                                }
                            }
                        }
                    }
                    // This step never emits null; an empty list is emitted when nothing matched.
                    return Observable.just(accountBindBeans);
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new AbstractSubscriber<>(new CallbackStub<List<AccountBindBean>>() {
                @Override
                public void onStart() {
                    TDSToastManager.instance().showLoading(mActivity);
                }

                @Override
                public void onCallback(List<AccountBindBean> list, XDGError xdgError) {
                    TDSToastManager.instance().dismiss();
                    // Only a null list shows the error. An empty list is still passed to
                    // showBindAccount. Nothing is shown once the screen has closed (view null).
                    if (mView == null) {
                        return;
                    }
                    if (list != null) {
                        mView.showBindAccount(list);
                    } else {
                        mView.showError(Res.getStringValue(mActivity, "tds_loading_error_retry"));
                    }
                }
            }));
    }
}
