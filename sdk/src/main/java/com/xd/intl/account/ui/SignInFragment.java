package com.xd.intl.account.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xd.intl.account.base.ISignInLifecycle;
import com.xd.intl.account.base.ISignInTask;

public class SignInFragment extends Fragment implements ISignInLifecycle {
    /**
     * The log tag.
     */
    public static final String TAG = "XDG_" + SignInFragment.class.getSimpleName();

    /**
     * The current sign in task.
     */
    private ISignInTask mSignIn;

    /**
     * Creates a new sign in fragment.
     *
     * @return Fragment instance.
     */
    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public void start() {
        if (mSignIn == null) {
            return;
        }
        // Login is posted to the main thread and runs after start returns, not inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // destroy may have released and cleared the task before this runs.
                if (mSignIn != null) {
                    mSignIn.login();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The task is released once and then cleared, so later calls do nothing.
        if (mSignIn != null) {
            mSignIn.release();
            mSignIn = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded to the current task before the default handling.
        if (mSignIn != null) {
            mSignIn.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment releases the current sign-in task.
        destroy();
    }

    /**
     * Replaces the current sign in task.
     *
     * @param signInTask Update sign in task.
     */
    public void updateSignInTask(ISignInTask signInTask) {
        mSignIn = signInTask;
    }
}
