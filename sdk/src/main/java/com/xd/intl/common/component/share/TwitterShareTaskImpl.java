/*
 * Shares through TwitterShareActivity by passing the message, link and image Uri as intent extras,
 * then waits for the result on a local broadcast channel. share registers a one-shot receiver
 * before launching. The receiver maps code 0 to shareSuccess and any other code to shareFailed,
 * then unregisters. release, called from the fragment's onDestroy, also unregisters. A dead
 * activity or a launch error reports failure straight to the callback.
 */
package com.xd.intl.common.component.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xd.intl.common.component.share.bridge.TwitterShareActivity;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;

import java.util.Map;

public class TwitterShareTaskImpl implements IShareTask {

    /**
     * The receiver, the error path and release all look up the broadcast manager by this name.
     */
    public static final String TWITTER_SHARE_BROADCAST = "twitter_share_broadcast";
    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;
    public static final int TWITTER_SHARE_SUCCESS = 0;
    public static final int TWITTER_SHARE_FAIL = 1;

    public TwitterShareTaskImpl(ShareFragment shareFragment,XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void share(ShareTask shareTask) {
        final Activity activity = shareFragment.getActivity();

        // If the activity is not alive, failure is reported at once and no receiver is registered.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            if(xdgShareCallback != null){
                xdgShareCallback.shareFailed("");
            }
            return;
        }
        SimpleLocalBroadcastManager.BroadcastReceiver receiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int eventCode, Map<String, Object> data) {
                if(xdgShareCallback != null){
                    if (eventCode == TWITTER_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else {
                        xdgShareCallback.shareFailed("");
                    }
                }
                // Unregistering after the first event means each share call handles exactly one
                // result.
                SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).registerReceiver(receiver);
        try {
            ShareHolder holder = shareTask.holder();
            Intent intent = new Intent(activity, TwitterShareActivity.class);
            // A null or empty message or link is left out entirely, so the activity sees no extra
            // rather than an empty string.
            if (!TextUtils.isEmpty(holder.getMessage())) {
                intent.putExtra(TwitterShareActivity.MESSAGE_EXTRA_STR_PARAMS, holder.getMessage());
            }
            if (!TextUtils.isEmpty(holder.getUri())) {
                intent.putExtra(TwitterShareActivity.URI_EXTRA_STR_PARAMS, holder.getUri());
            }

            if(holder.getImageUri() != null){
                // The image Uri is passed in its string form because the extra is read as a
                // String.
                intent.putExtra(TwitterShareActivity.IMAGE_URI_EXTRA_STR_PARAMS,holder.getImageUri().toString());
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("TDSLogger", "[ TDSLogger ]" + e.getMessage());
            if(xdgShareCallback != null){
                xdgShareCallback.shareFailed("");
            }
            // After a launch error the receiver is removed here as well, since no broadcast will
            // arrive to trigger its own unregister.
            SimpleLocalBroadcastManager.getBroadCastManager(TWITTER_SHARE_BROADCAST).unRegisterReceiver();
        }
    }
}
