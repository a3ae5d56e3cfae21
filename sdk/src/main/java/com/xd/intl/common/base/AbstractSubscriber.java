/*
 * Bridges a reactor Subscriber to the SDK's Callback. Each emitted item reaches the callback with
 * a null error, and any failure reaches it with a null result and an XDGError; other throwables
 * are wrapped under code COMMON_ERROR with their own message. onStart also notifies the callback
 * when it is a CallbackStub.
 */
package com.xd.intl.common.base;

import com.taptap.reactor.Subscriber;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.utils.TDSLogger;

public class AbstractSubscriber<T> extends Subscriber<T> {
    public static final int COMMON_ERROR = 1028;

    private Callback<T> mCallback;


    public AbstractSubscriber(Callback<T> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        TDSLogger.e(e.getMessage());
        if (e instanceof XDGError) {
            XDGError xdgError = (XDGError) e;
            mCallback.onCallback(null, xdgError);
        } else {
            mCallback.onCallback(null, new XDGError(COMMON_ERROR, e.getMessage()));
        }
    }

    @Override
    public void onNext(T result) {
        mCallback.onCallback(result, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCallback instanceof CallbackStub) {
            ((CallbackStub<T>) mCallback).onStart();
        }
    }
}
