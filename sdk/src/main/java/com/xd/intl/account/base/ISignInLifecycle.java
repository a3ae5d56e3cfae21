/*
 * AuthorizationTask calls destroy for the old task, sets the new task, then calls start.
 */
package com.xd.intl.account.base;

/**
 * 承载登录任务的界面的生命周期
 */
public interface ISignInLifecycle {

    void start();

    void destroy();
}
