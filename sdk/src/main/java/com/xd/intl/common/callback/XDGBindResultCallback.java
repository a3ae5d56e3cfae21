/*
 * Reports a bind outcome as a success flag plus an XDGError.
 */
package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * 绑定结果回调
 */
public interface XDGBindResultCallback {

    void onBindResult(boolean success, XDGError error);
}
