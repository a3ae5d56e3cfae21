package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * 通用回调：result 与 error 一般只有一个非空
 */
public interface Callback<T> {

    void onCallback(T result, XDGError error);
}
