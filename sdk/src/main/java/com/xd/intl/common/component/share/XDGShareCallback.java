/*
 * Receives a share outcome: shareSuccess carries no data, and shareFailed carries a message.
 */
package com.xd.intl.common.component.share;

/**
 * 分享结果回调
 */
public interface XDGShareCallback {

    void shareSuccess();

    void shareFailed(String message);
}
