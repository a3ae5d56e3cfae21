/*
 * Shows a two-button alert whose title, body and button labels travel in the fragment arguments,
 * while the click callback is kept only in an instance field. newInstance fills both.
 * getContentView builds the body from the title and content strings, getLayoutParams gives the
 * dialog size in pixels, and leftEvent and rightEvent pair each button label with a listener. Each
 * listener dismisses the dialog and then reports the click to the callback, if there is one.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

public class AccountSimpleContentDialog extends AbstractAlertDialog {

    public static final String TAG = "AccountSimpleContentDialog";

    /**
     * Bundle keys for the four strings, written by newInstance and read back by getContentView,
     * leftEvent and rightEvent.
     */
    private static final String ACCOUNT_TITLE = "ACCOUNT_TITLE";
    private static final String ACCOUNT_CONTENT = "ACCOUNT_CONTENT";
    private static final String ACCOUNT_NEGATIVE = "ACCOUNT_NEGATIVE";
    private static final String ACCOUNT_POSITIVE = "ACCOUNT_POSITIVE";

    private AlertClickCallback mCallback;

    /**
     * The system rebuilds the fragment through this empty constructor, and then mCallback is null,
     * so the buttons only dismiss.
     */
    public AccountSimpleContentDialog() {
    }

    public static AccountSimpleContentDialog newInstance(String title, String content,
                                                     String negative, String positive, AlertClickCallback callback) {
        Bundle args = new Bundle();
        args.putString(ACCOUNT_TITLE, title);
        args.putString(ACCOUNT_CONTENT, content);
        args.putString(ACCOUNT_NEGATIVE, negative);
        args.putString(ACCOUNT_POSITIVE, positive);
        AccountSimpleContentDialog dialog = new AccountSimpleContentDialog();
        dialog.setArguments(args);
        // The callback lives only in this field, and button clicks check it for null.
        dialog.mCallback = callback;
        return dialog;
    }

    @Override
    public View getContentView() {
        // Returns null when the activity is gone. The size below then stays {0, 0}.
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The view is inflated without a parent, so the layout params set below decide its size.
        View contentView = inflater.inflate(Res.getLayoutId(activity, "tds_tv_alert_unattach_content"), null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content area is fixed at 132dp tall inside the 300x200dp dialog.
        layoutParams.height = Res.dip2px(activity, 132);
        contentView.setLayoutParams(layoutParams);
        TextView titleView = contentView.findViewById(Res.getViewId(activity, "tv_alert_un_attach_title"));
        // Title and content come from the arguments and may be null if newInstance was given null.
        titleView.setText(getArguments().getString(ACCOUNT_TITLE));
        TextView contentTextView = contentView.findViewById(Res.getViewId(activity, "tv_alert_un_attach_content"));
        contentTextView.setText(getArguments().getString(ACCOUNT_CONTENT));
        return contentView;
    }

    @Override
    public int[] getLayoutParams() {
        // A new int array holds zeros, which is what a dead activity gets back.
        int[] dialogSizeArr = new int[2];
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return dialogSizeArr;
        }
        // Index 0 is the width and index 1 the height, both in pixels; at a density of 2, 300dp
        // gives 600 and 200dp gives 400.
        dialogSizeArr[0] = Res.dip2px(activity, 300);
        dialogSizeArr[1] = Res.dip2px(activity, 200);
        return dialogSizeArr;
    }

    @Override
    public Event leftEvent() {
        // The negative label labels the left button, and a null label is passed on to Event as it
        // is.
        String negativeText = getArguments().getString(ACCOUNT_NEGATIVE);
        return new Event(negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                dismiss();
                if (mCallback != null) {
                    mCallback.onLeftClick();
                }
            }
        });
    }

    @Override
    public Event rightEvent() {
        // The positive label goes on the right button, whose listener uses the same
        // dismiss-then-callback order as the left one but calls onRightClick.
        String positiveText = getArguments().getString(ACCOUNT_POSITIVE);
        return new Event(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onRightClick();
                }
            }
        });
    }

}
