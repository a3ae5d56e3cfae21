package com.xd.intl.common.callback;

/**
 * Callback that is also told when the request starts (AbstractSubscriber calls onStart).
 */
public abstract class CallbackStub<T> implements Callback<T> {

    public void onStart() {
    }
}
