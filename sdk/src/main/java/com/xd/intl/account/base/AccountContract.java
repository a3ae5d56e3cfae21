/*
 * Contracts between the sign-in and account-safety screens and their presenters. A presenter gets
 * its view through attachView and drops it with unAttachView. The view methods are what a
 * presenter calls to show entries, toasts, dialogs and errors.
 */
package com.xd.intl.account.base;

import com.xd.intl.account.bean.AccountBindBean;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.LoginEntryType;

import java.util.List;

/**
 * 登录界面与账号安全界面的 View / Presenter 约定
 */
public interface AccountContract {

    interface AccountSignInView {

        void showSignIn(List<LoginEntryType> loginEntries);

        void showToast(String message);

        void dismissSignIn();

        void showDistributionLogo();
    }

    /**
     * filterLoginEntries takes the game's LoginEntriesConfig, and login takes one chosen entry
     * type.
     */
    interface AccountSignInPresenter {

        void attachView(AccountSignInView view);

        void unAttachView();

        void filterLoginEntries(LoginEntriesConfig config);

        void login(LoginEntryType loginEntryType);

        void resetLoginStatus();
    }

    /**
     * Each bind-list row is an AccountBindBean, and updateBindAccountStatus refreshes a single
     * row.
     */
    interface AccountSafeView {

        void showCurrentAccountInfo(String accountName, String token, boolean isShowDelete);

        void showError(String errorMessage);

        void showBindAccount(List<AccountBindBean> beans);

        void updateBindAccountStatus(AccountBindBean accountBindBean);

        void showToast(String message);

        void showDeleteAccountDialog();

        void showConfirmDeleteDialog();

        void showUnBindAccountDialog(AccountBindBean accountBindBean, boolean isLastAccount);

        void showConfirmUnBindAccountDialog(AccountBindBean accountBindBean, boolean isLastAccount);

        void returnSignIn();
    }

    interface AccountSafePresenter {

        void attachView(AccountSafeView view);

        void unAttachView();

        void load();

        void handlerBindAccount(AccountBindBean accountBindBean);

        void deleteAccount();
    }
}
