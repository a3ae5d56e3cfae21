/*
 * Presents an alert that asks the user to type an expected confirmation string before the positive
 * action proceeds. newInstance puts the texts into the fragment arguments and keeps the callback
 * in a field. getContentView builds the title, content, input box with a clear icon, and error
 * text. The right button compares the typed text with the stored string: a match calls
 * onRightClick and dismisses, while a mismatch shows the error state and keeps the dialog open.
 * The left button calls onLeftClick and dismisses.
 */
package com.xd.intl.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.AbstractAlertDialog;

import tds.androidx.core.content.ContextCompat;

/**
 * account confirm dialog - client
 */
public class AccountConfirmDialog extends AbstractAlertDialog {

    public static final String TAG = "AccountConfirmDialog";

    /**
     * title of the dialog
     */
    private static final String CONFIRM_TITLE = "CONFIRM_TITLE";

    /**
     * content of the dialog
     */
    private static final String CONFIRM_CONTENT = "CONFIRM_CONTENT";

    /**
     * left button text of the dialog
     */
    private static final String CONFIRM_NEGATIVE = "CONFIRM_NEGATIVE";

    /**
     * right button text of the dialog
     */
    private static final String CONFIRM_POSITIVE = "CONFIRM_POSITIVE";

    /**
     * confirm string to make sure
     */
    private static final String CONFIRM = "CONFIRM";

    /**
     * edit text
     */
    private EditText mEtInput;

    /**
     * image view of clear icon
     */
    private ImageView mIvClear;

    /**
     * error text view
     */
    private TextView mTvError;

    /**
     * Set only by newInstance and not saved in the arguments. An instance created any other way
     * has null here, which is why both buttons check it before calling.
     */
    private AlertClickCallback mCallback;

    //rl_input_layout
    private RelativeLayout mEtLayout;

    /**
     * The comparison against confirm uses String.equals, so it is exact and case-sensitive:
     * "Delete" does not match "delete".
     */
    public static AccountConfirmDialog newInstance(final String title, final String content,
                                                   final String negativeText, final String positiveText,
                                                   final String confirm, AlertClickCallback alertClickCallback) {
        final AccountConfirmDialog dialog = new AccountConfirmDialog();
        dialog.mCallback = alertClickCallback;
        Bundle args = new Bundle();
        args.putString(CONFIRM_TITLE, title);
        args.putString(CONFIRM_CONTENT, content);
        args.putString(CONFIRM_NEGATIVE, negativeText);
        args.putString(CONFIRM_POSITIVE, positiveText);
        args.putString(CONFIRM, confirm);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View getContentView() {
        Activity activity = getActivity();
        // Returns null when the activity is gone. Missing arguments also dismiss the dialog, since
        // no text would be available.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return null;
        }

        Bundle args = getArguments();
        if (args == null) {
            dismiss();
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(Res.getLayoutId(activity, "tds_alert_confirm_content"), null, false);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fixed 132dp height replaces the WRAP_CONTENT height passed to the constructor.
        param.height = Res.dip2px(activity, 132);
        view.setLayoutParams(param);

        TextView title = view.findViewById(Res.getViewId(activity, "tv_alert_confirm_title"));
        title.setText(args.getString(CONFIRM_TITLE));

        TextView tv = view.findViewById(Res.getViewId(activity, "tv_alert_confirm_content"));
        tv.setText(args.getString(CONFIRM_CONTENT));

        mEtInput = view.findViewById(Res.getViewId(activity, "et_alert_confirm"));
        mIvClear = view.findViewById(Res.getViewId(activity, "iv_input_clear"));
        // This listener uses mTvError and mEtLayout, which are assigned a few lines below; that
        // works because a click can only happen after this method has finished.
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear the string in edit text
                mEtInput.setText(null);
                mTvError.setVisibility(View.INVISIBLE);
                // Restores the normal input background, undoing the error look that a failed
                // confirmation applies.
                mEtLayout.setBackground(ContextCompat.getDrawable(activity, Res.getDrawable(activity, "tds_alert_negative_bg")));
            }
        });

        mTvError = view.findViewById(Res.getViewId(activity, "tv_alert_input_error"));
        mTvError.setText(Res.getStringValue(activity, "tds_input_error"));
        mEtLayout = view.findViewById(Res.getViewId(activity, "rl_input_layout"));

        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field has text, and emptying the field by
                // any means hides it again.
                String input = mEtInput.getText().toString();
                if (input.length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public int[] getLayoutParams() {
        Activity activity = getActivity();
        int[] result = new int[2];
        // With a dead activity both sizes stay 0.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return result;
        }
        result[0] = Res.dip2px(activity, 300);
        result[1] = Res.dip2px(activity, 200);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, to take effect.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public Event leftEvent() {
        Bundle args = getArguments();
        return new Event(args.getString(CONFIRM_NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null){
                    mCallback.onLeftClick();
                }
                dismiss();
            }
        });
    }

    @Override
    public Event rightEvent() {
        Bundle args = getArguments();
        return new Event(args.getString(CONFIRM_POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (ActivityUtils.isActivityNotAlive(activity)) {
                    return;
                }
                // compare the string in edit text with the expected confirm string
                String input = mEtInput.getText().toString();
                String confirm = getArguments().getString(CONFIRM);
                // If no confirm string was given, the stored value is null and equals never
                // matches, so every press shows the error.
                if (input.equals(confirm)) {
                    if (mCallback != null){
                        mCallback.onRightClick();
                    }
                    //clear the error string view
                    mTvError.setVisibility(View.INVISIBLE);
                    mEtLayout.setBackground(ContextCompat.getDrawable(activity, Res.getDrawable(activity, "tds_alert_negative_bg")));
                    dismiss();
                } else {
                    // On a mismatch the typed text is kept and the dialog stays open, so the user
                    // can correct it or clear it with the icon.
                    mTvError.setVisibility(View.VISIBLE);
                    mEtLayout.setBackground(ContextCompat.getDrawable(activity, Res.getDrawable(activity, "tds_alert_input_error")));
                }
            }
        });
    }

}
