/*
 * Assembles the alert view in code rather than from a layout. onCreateView stacks the subclass
 * content above a horizontal row holding the left and right buttons, and onStart later fixes the
 * window size. Both hooks ask the subclass afresh each time they run, so getContentView must hand
 * back a view that has no parent yet.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;

/**
 * 两个按钮的提示框：子类提供内容 View、窗口大小（像素）以及左右按钮的文字和点击事件
 */
public abstract class AbstractAlertDialog extends SafeDialogFragment {

    public abstract View getContentView();

    /**
     * @return {宽, 高}，像素
     */
    public abstract int[] getLayoutParams();

    public abstract Event leftEvent();

    public abstract Event rightEvent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // With the activity gone, no view is built, and the dialog is left without content.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.tds_common_alert_bg);
        View contentView = getContentView();
        if (contentView != null) {
            root.addView(contentView);
        }
        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The left button takes the negative text colour and the right one the positive colour, so
        // the order of these two calls fixes which side is which.
        buttonLayout.addView(createButton(activity, leftEvent(), R.color.tds_common_alert_negative_text));
        buttonLayout.addView(createButton(activity, rightEvent(), R.color.tds_common_alert_positive_text));
        root.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView createButton(Activity activity, Event event, int colorResId) {
        TextView button = new TextView(activity);
        // Zero width with weight 1 makes the two buttons split the row evenly, whatever the length
        // of their text.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        button.setGravity(Gravity.CENTER);
        int padding = Res.dip2px(activity, 12);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(activity.getResources().getColor(colorResId));
        // A null Event still yields a blank button with no listener, so the row keeps its two
        // halves.
        if (event != null) {
            button.setText(event.text);
            button.setOnClickListener(event.listener);
        }
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        int[] size = getLayoutParams();
        // The size is applied only when both entries are positive. For example, {600, 400} sets a
        // transparent 600 by 400 window, while a null array or {0, 400} leaves the default size
        // and background.
        if (dialog != null && dialog.getWindow() != null && size != null && size[0] > 0 && size[1] > 0) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(size[0], size[1]);
        }
    }

    /**
     * 按钮文字与点击事件
     */
    public static class Event {
        public String text;
        public View.OnClickListener listener;

        public Event(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public interface AlertClickCallback {

        void onLeftClick();

        void onRightClick();
    }
}
