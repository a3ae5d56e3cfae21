/*
 * A fluent share request bound to an activity. Each add or set call stores content in a
 * ShareHolder.Builder and overwrites the share type with its own code, so the last content call
 * decides the type. share attaches or reuses a headless ShareFragment found by ShareFragment.TAG,
 * gets the platform's IShareTask from ShareTaskFactory, and hands both to the fragment.
 */
package com.xd.intl.common.component.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class ShareTask {

    private Activity mActivity;
    private ShareHolder.Builder builder;

    public ShareTask(Activity activity) {
        mActivity = activity;
        builder = new ShareHolder.Builder();
    }

    public ShareTask addBitmap(Bitmap bitmap) {
        // The type is overwritten on every call. For example, calling addDescription and then
        // setImageUri gives type 4 and keeps the message and link.
        builder.addBitmap(bitmap).shareContentType(2);
        return this;
    }

    public ShareTask addDescription(String s, String message) {
        builder.setLinkUri(s).setMessage(message).shareContentType(3);
        return this;
    }

    public ShareTask addUri(String uri) {
        builder.setLinkUri(uri).shareContentType(1);
        return this;
    }

    /**
     * Builds a fresh holder on every call; the platform tasks call this when they run.
     */
    public ShareHolder holder() {
        return builder.build();
    }

    public ShareTask setImageUri(Uri imageUri) {
        builder.setImageUri(imageUri).shareContentType(4);
        return this;
    }

    public void share(int sharePlatform, XDGShareCallback xdgShareCallback) {
        ShareFragment shareFragment = (ShareFragment) mActivity.getFragmentManager()
                .findFragmentByTag(ShareFragment.TAG);

        // An existing fragment is reused, so repeated shares on one activity do not add more
        // fragments.
        if (shareFragment == null) {
            shareFragment = ShareFragment.newInstance();
            // On API 24 and up, commitNow attaches the fragment before startShare runs. On older
            // versions the commit is queued, and the posted share step runs on a later loop turn.
            // Both allow state loss, so committing after the activity has saved its state does not
            // throw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mActivity.getFragmentManager()
                        .beginTransaction()
                        .add(shareFragment, ShareFragment.TAG).commitNowAllowingStateLoss();
            } else {
                mActivity.getFragmentManager()
                        .beginTransaction()
                        .add(shareFragment, ShareFragment.TAG).commitAllowingStateLoss();
            }
        }
        shareFragment.startShare(this, ShareTaskFactory.createShareTask(sharePlatform, shareFragment,xdgShareCallback));
    }
}
