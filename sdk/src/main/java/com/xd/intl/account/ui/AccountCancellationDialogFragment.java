/*
 * Shows account cancellation as a web page in a dialog, and reacts to URLs that contain "success".
 * Once such a URL enters the visited history, the back button is hidden and the close button logs
 * the user out before dismissing. Outside the release environment, WebView content debugging is
 * turned on. On devices judged to have a navigation bar, the dialog re-applies immersive
 * full-screen flags each time the system UI visibility changes.
 */
package com.xd.intl.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.xd.intl.account.XDGAccount;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.TDSWebView;
import com.xd.intl.common.widget.WebViewDialogFragment;

import java.lang.reflect.Method;

/**
 * 账号注销界面
 */
public class AccountCancellationDialogFragment extends WebViewDialogFragment {
    /**
     * Set only from doUpdateVisitedHistory, and read by the close button to decide whether to log
     * out.
     */
    private boolean isCancellationSuccess = false;

    /**
     * The Bundle is attached before the URL is put into it. The fragment keeps that same Bundle
     * object, so the later put still takes effect. A null or empty URL leaves ARGUMENT_URL absent.
     */
    public static AccountCancellationDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        AccountCancellationDialogFragment fragment = new AccountCancellationDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }
        return fragment;
    }

    /**
     * Starts from the framework boolean resource config_showNavigationBar and then lets the system
     * property qemu.hw.mainkeys override it: "1" forces false, "0" forces true, and any other
     * value keeps the resource result. If the reflective lookup throws, the failure is logged and
     * the resource value stands.
     */
    private static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            TDSLogger.w("checkDeviceHasNavigationBar error: " + e.getMessage());
        }
        return hasNavigationBar;
    }

    @Override
    protected void initView() {
        super.initView();

        if (!EnvHelper.isReleaseEnv()) {
            TDSWebView.setWebContentsDebuggingEnabled(true);
        }

        webCloseImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout happens only after a success URL has been recorded; otherwise closing
                // just dismisses.
                if (isCancellationSuccess) {
                    XDGAccount.logout();
                }

                dismissAllowingStateLoss();
            }
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public void onPageLoadingCompleted() {
                // Clears any toast still showing once a page finishes loading, and the error path
                // below does the same.
                TDSToastManager.instance().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // This only hides the back button. Returning false lets the WebView load the URL
                // itself, and the success flag is left to doUpdateVisitedHistory.
                if (url.contains("success")) {
                    webBackImageView.setVisibility(View.INVISIBLE);
                }

                return false;
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(String title) {
                webTitleTextView.setText(title);
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {
                // This check uses the same substring as shouldOverrideUrlLoading, but it also
                // records success, because pages reached without passing through that hook still
                // land in the history.
                if (url.contains("success")) {
                    isCancellationSuccess = true;
                    webBackImageView.setVisibility(View.INVISIBLE);
                }

            }


        });

        // Called last so the dialog window exists. Each missing piece (no navigation bar, dialog,
        // window or decor view) makes it return without installing anything.
        setupSystemUIListener();
    }

    private void setupSystemUIListener() {
        if (!checkDeviceHasNavigationBar(getActivity())) {
            return;
        }

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        final View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The flags are applied only in response to a visibility change, not at setup.
                // Whenever the user reveals the bars, they are hidden again.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }

        });
    }

}
