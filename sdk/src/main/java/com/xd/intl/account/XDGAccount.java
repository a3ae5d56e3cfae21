/*
 * Static facade the game calls to sign in, sign in by type, get the current user, log out, open
 * the user center, cancel the account and bind. Each method that shows UI first takes the Activity
 * held weakly since init. When that Activity is missing or no longer alive, the method reports an
 * error or returns quietly. Binding authorizes through TDSXDGAuthorizationComponent, then calls
 * TDSGlobalAccountComponent.bind on an IO thread and handles the result on the main thread. Status
 * changes fan out through one dispatcher to every callback the game has added.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.impl.AccountSignInPresenterImpl;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;
import com.xd.intl.account.ui.AccountCancellationDialogFragment;
import com.xd.intl.account.ui.AccountSafeFragment;
import com.xd.intl.account.ui.AccountSignInFragment;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 账号模块对游戏的入口。需先由 IscXDAccountService.init 传入 Activity，所有界面都显示在它上面。
 */
public class XDGAccount {

    /**
     * Weak, so the facade does not keep a finished Activity alive; stays null until init runs.
     */
    private static WeakReference<Activity> mWeakRefActivity;

    /**
     * Copy-on-write, so a callback can be added while a dispatch is iterating over the list.
     */
    private static final List<XDGUserStatusChangeCallback> mUserStatusChangeCallbacks = new CopyOnWriteArrayList<>();

    /**
     * 把状态变化转给所有已添加的回调，没有回调时什么也不做
     */
    private static final XDGUserStatusChangeCallback mUserStatusChangeDispatcher = new XDGUserStatusChangeCallback() {
        @Override
        public void userStatusChange(int code, String message) {
            for (XDGUserStatusChangeCallback callback : mUserStatusChangeCallbacks) {
                callback.userStatusChange(code, message);
            }
        }
    };

    /**
     * Package-private and called from IscXDAccountService.init; a second call replaces the held
     * Activity.
     */
    static void init(Activity activity) {
        mWeakRefActivity = new WeakReference<>(activity);
    }

    private static Activity getActivity() {
        // Null here covers two cases: init never ran, or the Activity has been collected.
        Activity activity = mWeakRefActivity == null ? null : mWeakRefActivity.get();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            TDSLogger.e("account module is not initialized or its activity is gone");
            return null;
        }
        return activity;
    }

    /**
     * 显示登录界面，结果（用户或错误）通过 callback 返回
     */
    public static void login(LoginEntriesConfig loginEntriesConfig, final Callback<XDGUser> callback) {
        Activity activity = getActivity();
        if (activity == null) {
            // The error arrives synchronously on the caller's thread and no screen is shown.
            callback.onCallback(null, new XDGError(AbstractSubscriber.COMMON_ERROR, "account module is not initialized"));
            return;
        }
        // The fragment receives a CallbackStub wrapper, and its result goes to the game's callback
        // unchanged.
        AccountSignInFragment.newInstance(loginEntriesConfig, new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                callback.onCallback(xdgUser, xdgError);
            }
        }).show(activity.getFragmentManager(), AccountSignInFragment.TAG);
    }

    /**
     * 不显示登录界面，直接用指定类型登录；DEFAULT 使用上次保存的授权类型
     */
    public static void loginByType(LoginEntryType loginEntryType, final Callback<XDGUser> callback) {
        Activity activity = getActivity();
        if (activity == null) {
            callback.onCallback(null, new XDGError(AbstractSubscriber.COMMON_ERROR, "account module is not initialized"));
            return;
        }
        LoginEntryType type = loginEntryType;
        // DEFAULT becomes the type of the last saved third-party token; LoginEntriesHelper maps
        // that token's numeric type back to an entry.
        if (type == LoginEntryType.DEFAULT) {
            SignInToken currentToken = TDSXDGAuthorizationComponent.INSTANCE.getCurrentThirdToken();
            if (currentToken == null) {
                callback.onCallback(null, new XDGError(AbstractSubscriber.COMMON_ERROR, "no previous login type to sign in with"));
                return;
            }
            type = LoginEntriesHelper.getLoginEntryTypeByType(currentToken.getLoginType());
        }
        // No sign-in screen: the presenter gets no view through attachView and logs in straight
        // away with the resolved type.
        new AccountSignInPresenterImpl(activity, new CallbackStub<XDGUser>() {
            @Override
            public void onCallback(XDGUser xdgUser, XDGError xdgError) {
                callback.onCallback(xdgUser, xdgError);
            }
        }).login(type);
    }

    /**
     * 返回已保存的当前用户，未登录时返回错误
     */
    public static void getUser(Callback<XDGUser> callback) {
        // A stored user is returned only when an access token also exists; a user without a token
        // counts as signed out.
        XDGUser user = null;
        try {
            if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
                user = GlobalUserStore.INSTANCE.getCurrentXDUser();
            }
        } catch (IllegalArgumentException e) {
            TDSLogger.e(e.getMessage());
        }
        if (user != null) {
            callback.onCallback(user, null);
        } else {
            callback.onCallback(null, new XDGError(AbstractSubscriber.COMMON_ERROR, "no user signed in"));
        }
    }

    /**
     * 清除当前用户、Access Token 与保存的第三方授权凭证
     */
    public static void logout() {
        try {
            GlobalUserStore.INSTANCE.logout();
        } catch (IllegalArgumentException e) {
            TDSLogger.e(e.getMessage());
        }
        // Runs even when the store's logout throws, so saved third-party tokens are cleared in
        // both cases.
        TDSXDGAuthorizationComponent.INSTANCE.clearToken();
    }

    public static void openUserCenter() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        AccountSafeFragment.newInstance().show(activity.getFragmentManager(), AccountSafeFragment.TAG);
    }

    /**
     * 打开配置中的账号注销页面，注销成功后关闭页面即登出
     */
    public static void accountCancellation() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String url = XDConfigManager.getInstance().getXdConfig().logoutUrl;
        // The cancellation page URL comes from logoutUrl in the loaded XDConfig.
        AccountCancellationDialogFragment.newInstance(url).show(activity.getFragmentManager(), AccountCancellationDialogFragment.TAG);
    }

    /**
     * 授权指定类型并绑定到当前账号，成功时通知 4097
     */
    public static void bindByType(final LoginEntryType loginEntryType, final XDGBindResultCallback callback) {
        Activity activity = getActivity();
        if (activity == null) {
            callback.onBindResult(false, new XDGError(AbstractSubscriber.COMMON_ERROR, "account module is not initialized"));
            return;
        }
        // Third-party authorization runs first, and only its success leads to the server bind
        // request.
        TDSXDGAuthorizationComponent.INSTANCE
                .with(activity)
                .signIn(loginEntryType, new AuthorizationSaveThirdTokenStub() {
                    @Override
                    public void signInSuccess(final LoginEntryType loginEntry, SignInToken token) {
                        // 不保存为当前授权：当前登录方式不因绑定而改变
                        TDSGlobalAccountComponent.INSTANCE.bind(token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new AbstractSubscriber<>(new Callback<BindStatusBean>() {
                                    @Override
                                    public void onCallback(BindStatusBean bindStatusBean, XDGError xdgError) {
                                        // Success needs a non-null result with status true. On
                                        // success the dispatcher gets 4097 with the type's name
                                        // upper-cased, e.g. TapTap becomes TAPTAP, before the
                                        // game's callback. A false status without an error still
                                        // produces a failure that names the type.
                                        if (bindStatusBean != null && bindStatusBean.isStatus()) {
                                            // 4097: bind success
                                            getUserStatusChangeCallback().userStatusChange(4097, loginEntry.getName().toUpperCase());
                                            callback.onBindResult(true, null);
                                        } else {
                                            callback.onBindResult(false, xdgError != null ? xdgError
                                                    : new XDGError(AbstractSubscriber.COMMON_ERROR, "bind " + loginEntry.getName() + " failed"));
                                        }
                                    }
                                }));
                    }

                    @Override
                    public void signInFailed(LoginEntryType loginEntry, String error) {
                        // super only logs; nothing is saved on failure.
                        super.signInFailed(loginEntry, error);
                        // The entry's numeric type becomes the error code, e.g. 1 for TAP_TAP, and
                        // the error text fills both string arguments.
                        callback.onBindResult(false, new XDGError(loginEntry.getType(), error, error));
                    }

                    @Override
                    public void signInCancel(LoginEntryType loginEntry) {
                        super.signInCancel(loginEntry);
                        // Cancel is reported as a failed bind with the type's code and a fixed
                        // message.
                        callback.onBindResult(false, new XDGError(loginEntry.getType(), "authorization cancelled"));
                    }
                });
    }

    public static void addUserStatusChangeCallback(XDGUserStatusChangeCallback callback) {
        // Null callbacks are dropped, so the dispatcher never calls null. A callback added twice
        // is called twice.
        if (callback != null) {
            mUserStatusChangeCallbacks.add(callback);
        }
    }

    public static XDGUserStatusChangeCallback getUserStatusChangeCallback() {
        // Returns the shared dispatcher, not any single registered callback; code that reports a
        // change calls this.
        return mUserStatusChangeDispatcher;
    }
}
