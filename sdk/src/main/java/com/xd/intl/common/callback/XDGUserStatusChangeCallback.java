/*
 * Delivers a user status change as an int code and a message.
 */
package com.xd.intl.common.callback;

/**
 * 用户状态变化回调（如 4097 绑定成功，4098 解绑成功）
 */
public interface XDGUserStatusChangeCallback {

    void userStatusChange(int code, String message);
}
