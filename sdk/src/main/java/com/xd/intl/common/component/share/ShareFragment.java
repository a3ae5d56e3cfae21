/*
 * A headless fragment that hosts one share task at a time. startShare stores the task and runs it
 * on a later turn of the message loop, activity results are passed on to the task, and onDestroy
 * releases it.
 */
package com.xd.intl.common.component.share;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;

public class ShareFragment extends Fragment {

    private IShareTask mShareTask;
    public static final String TAG = "ShareFragment";

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareTask != null) {
            mShareTask.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShareTask != null) {
            mShareTask.release();
        }
    }

    public void startShare(final ShareTask content, IShareTask shareTask) {
        mShareTask = shareTask;
        // The Handler is tied to the calling thread's looper, so share runs after startShare has
        // returned. It uses whatever task mShareTask holds at that moment.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mShareTask.share(content);
            }
        });
    }
}
