/*
 * Base for sign-in tasks that need a Fragment. It holds the fragment and the callback; login
 * reports the start, and release drops both so a late result reaches no one.
 */
package com.xd.intl.account.base;

import android.app.Fragment;

import com.xd.intl.account.callback.AuthorizationCallback;

/**
 * 需要界面（Fragment）的登录任务
 */
public abstract class AbstractSignInTask implements ISignInTask {
    protected Fragment mFragment;
    protected AuthorizationCallback mCallback;

    public AbstractSignInTask(Fragment fragment, AuthorizationCallback callback) {
        this.mFragment = fragment;
        this.mCallback = callback;
    }

    /**
     * 通知授权开始，子类随后打开各自的授权流程
     */
    @Override
    public void login() {
        // The null check covers login called after release, when there is no callback left.
        if (mCallback != null) {
            mCallback.signInStart();
        }
    }

    /**
     * 释放后迟到的授权结果不再回调
     */
    @Override
    public void release() {
        mFragment = null;
        mCallback = null;
    }
}
