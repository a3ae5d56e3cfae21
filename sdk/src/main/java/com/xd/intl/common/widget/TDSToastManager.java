/*
 * One process-wide manager owns at most one loading dialog, plus short toasts. Show and dismiss
 * calls go through runOnMain, which runs inline on the main thread and otherwise posts to a
 * main-looper handler, so mLoadingDialog is only touched there. The single timeout runnable also
 * serves as the dismiss action.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.TDSLogger;

/**
 * Loading 框（同一时间只有一个）与短提示；可从任意线程调用，界面操作在主线程执行
 */
public class TDSToastManager {

    private static final TDSToastManager INSTANCE = new TDSToastManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Dialog mLoadingDialog;

    /**
     * Shared by the delayed timeout and by dismiss(), so removeCallbacks on this one object
     * cancels any pending timeout.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    private TDSToastManager() {
    }

    public static TDSToastManager instance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity) {
        showLoading(activity, 0);
    }

    /**
     * @param timeout 毫秒，到时自动关闭；小于等于 0 表示不自动关闭
     */
    public void showLoading(final Activity activity, final int timeout) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityNotAlive(activity)) {
                    return;
                }
                // Closing first keeps the one-dialog rule and cancels the earlier timeout, so a
                // stale timer cannot close the new dialog.
                dismissLoading();
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(new ProgressBar(activity));
                // Back presses and outside touches do not close it; only dismiss, a timeout or a
                // later showLoading do.
                dialog.setCancelable(false);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                mLoadingDialog = dialog;
                if (timeout > 0) {
                    // For example, a timeout of 3000 closes this dialog after three seconds unless
                    // dismiss or another showLoading comes first.
                    mHandler.postDelayed(mTimeoutRunnable, timeout);
                }
            }
        });
    }

    public void showShortMessage(final Context context, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (context != null && !TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 关闭 Loading 框
     */
    public void dismiss() {
        // Running or posting the timeout runnable reuses its dismissLoading call on the main
        // thread.
        runOnMain(mTimeoutRunnable);
    }

    private void dismissLoading() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (mLoadingDialog != null) {
            try {
                if (mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                TDSLogger.w("dismiss loading error: " + e.getMessage());
            }
            mLoadingDialog = null;
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
