/*
 * A full-screen dialog fragment that shows one web page in a TDSWebView, with a title bar, back
 * and close buttons, and a tap-to-retry error view. newInstance stores the title and URL in the
 * fragment arguments. onViewCreated binds the views, then initView reads the title, wires the
 * buttons and web delegate, and starts the load with a loading indicator. The delegate dismisses
 * that indicator on completion or on a main-frame error, and shows the error view in the error
 * case. A title passed in the arguments takes precedence over titles the page reports.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.R;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.Res;

public class WebViewDialogFragment extends SafeDialogFragment {

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();

    protected static final String ARGUMENT_TITLE = "argument_title";
    protected static final String ARGUMENT_URL = "argument_url";

    /**
     * Timeout in milliseconds, 30 000, handed to the loading indicator.
     */
    private static final int TIME_OUT = 30 * 1000;

    protected ImageView webBackImageView;
    protected ImageView webCloseImageView;
    protected TextView webTitleTextView;
    protected LinearLayout netErrorView;
    protected TextView netErrorTextView;
    protected TDSWebView containerWebView;

    /**
     * Filled in initView; when non-empty, titles reported by the page never replace it.
     */
    private String argumentTitle;

    /**
     * Must run before initView, which dereferences every field assigned here.
     */
    private void bindView(View rootView) {
        webBackImageView = rootView.findViewById(R.id.webBackImageView);
        webCloseImageView = rootView.findViewById(R.id.webCloseImageView);
        webTitleTextView = rootView.findViewById(R.id.webTitleTextView);
        netErrorView = rootView.findViewById(R.id.netErrorView);
        netErrorTextView = rootView.findViewById(R.id.netErrorTextView);
        containerWebView = rootView.findViewById(R.id.containerWebView);
    }

    private void loadWebView() {
        Activity activity = getActivity();
        // When the host activity is gone, neither the load nor the loading indicator is started.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing URL yields the empty default, so nothing loads and no indicator is shown.
            String url = bundle.getString(ARGUMENT_URL, "");
            if (!TextUtils.isEmpty(url)) {
                containerWebView.loadUrl(url);
                TDSToastManager.instance().showLoading(activity, TIME_OUT);
            }
        }
    }

    /**
     * Null or empty values are left out of the bundle, so readers fall back to their "" defaults.
     */
    public static WebViewDialogFragment newInstance(String title, String url) {
        Bundle arguments = new Bundle();
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(arguments);
        if (!TextUtils.isEmpty(title)) {
            arguments.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            arguments.putString(ARGUMENT_URL, url);
        }
        return fragment;
    }

    protected void initView() {
        Activity activity = getActivity();
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            argumentTitle = bundle.getString(ARGUMENT_TITLE, "");
            if (!TextUtils.isEmpty(argumentTitle)) {
                webTitleTextView.setText(argumentTitle);
            }
        }

        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back walks the web history first and closes the dialog only from the first page.
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismiss();
                }
            }
        });

        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        containerWebView.setWebViewClientDelegate(new TDSWebView.TDSWebViewClientDelegate() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Always false, so the WebView loads every navigated URL itself.
                return false;
            }

            @Override
            public void onReceivedTitle(String title) {
                if (TextUtils.isEmpty(argumentTitle)) {
                    // A null page title is shown as empty text.
                    webTitleTextView.setText(null == title ? "" : title);
                }
            }

            @Override
            public void onPageLoadingCompleted() {
                TDSToastManager.instance().dismiss();
            }

            @Override
            public void showErrorView() {
                TDSToastManager.instance().dismiss();
                netErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void doUpdateVisitedHistory(String url, boolean isReload) {

            }
        });
        // The load is asynchronous and its error callback arrives later, so hiding the error view
        // below does not hide one raised by this load.
        loadWebView();

        netErrorTextView.setText(Res.getStringValue(activity, "tds_network_error_retry"));
        netErrorView.setVisibility(View.GONE);
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads the URL from the arguments, not the page that failed after in-page
                // navigation.
                loadWebView();
                netErrorView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up in bindView.
        return inflater.inflate(R.layout.tds_common_webview_fullscreen, container, false);
    }

    /**
     * A host activity that listens (NotificationActivity) hears when the page is closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        // Called before super.onStart, which is where DialogFragment shows the dialog.
        setupDialogFullScreen();
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view);
        initView();
    }
}
