/*
 * Reports initialisation as a success flag plus a message.
 */
package com.xd.intl.common.callback;

/**
 * 初始化结果回调
 */
public interface XDGInitCallback {

    void initCallback(boolean isSuccess, String message);
}
