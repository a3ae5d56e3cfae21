/*
 * Runs one third-party authorization on an Activity. It finds or adds a headless SignInFragment,
 * picks the task for the entry type and starts it there. Only GUEST and TAP_TAP have tasks. Any
 * other type, or a null or finishing Activity, fails at once through the callback.
 */
package com.xd.intl.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.impl.GuestSignInImpl;
import com.xd.intl.account.impl.TapTapSignInImpl;
import com.xd.intl.account.ui.SignInFragment;

/**
 * 一次第三方授权：在 Activity 上挂一个无界面的 SignInFragment，交给它对应类型的登录任务并启动
 */
public class AuthorizationTask {
    private Activity mActivity;

    public AuthorizationTask(Activity activity) {
        this.mActivity = activity;
    }

    public AuthorizationTask(Fragment fragment) {
        // getActivity is null for a fragment that is not attached, and signIn then reports a
        // failure.
        this.mActivity = fragment.getActivity();
    }

    public void signIn(LoginEntryType loginEntryType, AuthorizationSaveThirdTokenStub callback) {
        if (mActivity == null || mActivity.isFinishing()) {
            callback.signInFailed(loginEntryType, "activity is not alive");
            return;
        }
        // The fragment is attached before the task is built, since the TapTap task is created with
        // it.
        SignInFragment signInFragment = getSignInFragment();
        ISignInTask signInTask;
        if (loginEntryType == LoginEntryType.GUEST) {
            signInTask = new GuestSignInImpl(callback);
        } else if (loginEntryType == LoginEntryType.TAP_TAP) {
            signInTask = new TapTapSignInImpl(signInFragment, callback);
        } else {
            callback.signInFailed(loginEntryType, "unsupported login type: " + loginEntryType.getName());
            return;
        }
        // 上一次未结束的任务先释放，它的结果不再回调
        signInFragment.destroy();
        // The old task is destroyed before the new one is set, so the fragment never drives two
        // tasks at once.
        signInFragment.updateSignInTask(signInTask);
        signInFragment.start();
    }

    /**
     * 同一 Activity 上只挂一个 SignInFragment，后续授权复用它
     */
    private SignInFragment getSignInFragment() {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        SignInFragment fragment = (SignInFragment) fragmentManager.findFragmentByTag(SignInFragment.TAG);
        if (fragment == null) {
            fragment = SignInFragment.newInstance();
            // commitAllowingStateLoss lets the add go through even after state was saved.
            // executePendingTransactions then attaches the fragment at once, so later lookups by
            // tag find it and it can be used immediately.
            fragmentManager.beginTransaction().add(fragment, SignInFragment.TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }
}
