package com.xd.intl.common.component.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;

import java.util.Map;

/**
 * Line Broadcast share
 */
public class LineShareTaskImpl implements IShareTask {

    /**
     * The receiver, the failure broadcast and release all look up the broadcast manager by this
     * name.
     */
    public static final String LINE_SHARE_BROADCAST = "line_share_broadcast";
    private ShareFragment shareFragment;
    private XDGShareCallback xdgShareCallback;
    /**
     * Event codes carried by the broadcast. The receiver treats 0 as success and every other code
     * as failure.
     */
    public static final int LINE_SHARE_SUCCESS = 0;
    public static final int LINE_SHARE_FAIL = 1;

    public LineShareTaskImpl(ShareFragment shareFragment,XDGShareCallback xdgShareCallback) {
        this.shareFragment = shareFragment;
        this.xdgShareCallback = xdgShareCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void release() {
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
    }

    @Override
    public void share(ShareTask shareTask) {
        Activity activity = shareFragment.getActivity();

        // If the host activity is no longer alive, nothing is registered or launched.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        // The receiver is registered before launching, so the failure broadcast sent from the
        // inner catch below has a receiver to reach.
        SimpleLocalBroadcastManager.BroadcastReceiver receiver = new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(int eventCode, Map<String, Object> data) {
                if(xdgShareCallback != null){
                    if (eventCode == LINE_SHARE_SUCCESS) {
                        xdgShareCallback.shareSuccess();
                    } else {
                        xdgShareCallback.shareFailed("");
                    }
                }
                // Unregistering after the first event means each share call handles exactly one
                // result.
                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).unRegisterReceiver();
            }
        };
        SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).registerReceiver(receiver);
        try {
            final ShareHolder shareHolder = shareTask.holder();
            try {
                // 3: text message, 4: image uri
                if (shareHolder.getShareType() == 3) {
                    Uri uri = Uri.parse("line://msg/text/" + Uri.encode(shareHolder.getMessage()));
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 0);
                } else if (shareHolder.getShareType() == 4) {
                    // A type 4 request without an image Uri is thrown into the inner catch and
                    // reported as a failure.
                    if (shareHolder.getImageUri() == null) {
                        throw new IllegalArgumentException();
                    }
                    // The image Uri is appended in its string form without further encoding.
                    String uri = "line://msg/image/" + shareHolder.getImageUri();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                } else {
                    // Other types, such as 1 (link) or 2 (bitmap) set by ShareTask, are not
                    // handled here and end up as a failure broadcast.
                    throw new IllegalArgumentException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Launch errors go out as a broadcast rather than a direct callback, so the
                // receiver reports them and unregisters itself.
                SimpleLocalBroadcastManager.getBroadCastManager(LINE_SHARE_BROADCAST).sendBroadcast(LINE_SHARE_FAIL);
            }
        } catch (Exception e) {
            // The outer catch covers errors from building the holder and calls the callback
            // directly.
            if(xdgShareCallback != null){
                xdgShareCallback.shareFailed("");
            }
            Log.e("TDSLogger", "[ TDSLogger ]" + e.getMessage());
        }
    }
}
