/*
 * Adjusts DialogFragment for a saved activity state: show retries through a fragment transaction
 * committed with state loss, and dismiss always takes the state-loss path. It also forces the
 * no-title style, copes with a dialog that is already gone, and offers a helper that stretches the
 * window over the screen.
 */
package com.xd.intl.common.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * DialogFragment whose show/dismiss do not throw after the activity has saved its state.
 */
public class SafeDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 创建视图时已被关闭（如未登录时打开的账号安全页）：对话框已不在，不再给它设置内容
        if (getDialog() == null) {
            // Turning off shows-dialog stops the base class from attaching the view to a dialog
            // that does not exist.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // 保留的实例（setRetainInstance）在重建时只关闭旧对话框：不让它的关闭消息移除本 fragment
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // 状态已保存，改用允许状态丢失的提交
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Routing dismiss here means its callers never reach the state check that would throw.
        dismissAllowingStateLoss();
    }

    /**
     * 对话框铺满屏幕，窗口背景透明（在 onStart 中调用）
     */
    protected void setupDialogFullScreen() {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
