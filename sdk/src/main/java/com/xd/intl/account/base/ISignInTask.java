/*
 * login begins the task and release stops it reporting; onActivityResult passes results on to it.
 */
package com.xd.intl.account.base;

import android.content.Intent;

/**
 * 一种登录方式的授权任务，由 SignInFragment 驱动
 */
public interface ISignInTask {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login();

    void release();
}
