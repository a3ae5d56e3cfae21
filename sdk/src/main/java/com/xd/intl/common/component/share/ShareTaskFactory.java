/*
 * Maps a platform number to the IShareTask that performs the share, and hands each task the
 * hosting ShareFragment and the result callback. The numbers 0, 1 and 2 select the Facebook, Line
 * and Twitter tasks. Any other number gets a task that reports failure when shared and does
 * nothing on activity results or release.
 */
package com.xd.intl.common.component.share;

import android.content.Intent;

/**
 * Hands out the platform task for a share platform number.
 */
public class ShareTaskFactory {

    public static final int SHARE_PLATFORM_FACEBOOK = 0;
    public static final int SHARE_PLATFORM_LINE = 1;
    public static final int SHARE_PLATFORM_TWITTER = 2;

    /**
     * Each call builds a new task object; xdgShareCallback may be null, which the fallback task
     * checks before reporting.
     */
    public static IShareTask createShareTask(int platform, ShareFragment shareFragment, final XDGShareCallback xdgShareCallback) {
        switch (platform) {
            case SHARE_PLATFORM_FACEBOOK:
                return new FacebookShareTaskImpl(shareFragment, xdgShareCallback);
            case SHARE_PLATFORM_LINE:
                return new LineShareTaskImpl(shareFragment, xdgShareCallback);
            case SHARE_PLATFORM_TWITTER:
                return new TwitterShareTaskImpl(shareFragment, xdgShareCallback);
            default:
                // Unknown platform: the share fails at once.
                return new IShareTask() {
                    @Override
                    public void share(ShareTask shareTask) {
                        if (xdgShareCallback != null) {
                            // For example, platform 5 reports "unsupported share platform: 5".
                            xdgShareCallback.shareFailed("unsupported share platform: " + platform);
                        }
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    }

                    @Override
                    public void release() {
                    }
                };
        }
    }
}
