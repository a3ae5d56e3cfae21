/*
 * A WebView subclass that applies fixed settings at construction and forwards page events to two
 * optional delegates set afterwards. The constructor runs init for settings, then installs a
 * chrome client and a view client. These report load completion, page titles, file chooser
 * requests, history updates, main-frame errors and URL override decisions. Each forward checks its
 * delegate for null, so events arriving before a setter is called fall back to the default
 * behaviour or are dropped. A failed main-frame load replaces the page with about:blank and asks
 * the delegate to show its error view.
 */
package com.xd.intl.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TDSWebView extends WebView {
    private static final String TAG = "TDSWebView";
    /**
     * Built in init from the app's private files directory plus a fixed subfolder, and passed to
     * the settings as the app cache path.
     */
    private String APP_CACHE_DIR;



    public TDSWebView(Context context) {
        // Chains to the two-argument constructor, so both entry points run init and install the
        // same clients.
        this(context, null);
    }

    public TDSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Settings are applied before the clients are installed and before any URL can be loaded.
        init();

        this.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final 100 value triggers the delegate; intermediate progress values are
                // ignored.
                if (newProgress == 100) {
                    if (null != webViewClientDelegate) {
                        webViewClientDelegate.onPageLoadingCompleted();
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TDSWebView.this.getUrl().contains(title) && null != webViewClientDelegate) {
                    webViewClientDelegate.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Per the WebChromeClient contract, returning true means the delegate must
                // eventually invoke filePathCallback, even with null to cancel.
                if (null != webChromeClientDelegate) {
                    return webChromeClientDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            // Carries no @Override because WebChromeClient declares no such public method; it only
            // runs if the platform calls it by name. Without a delegate the request is ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (null != webChromeClientDelegate) {
                    webChromeClientDelegate.openFileChooser(uploadMsg, acceptType, capture);
                }
            }
        });
        this.setWebViewClient(new WebViewClient(){
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (EnvHelper.isLogDebuggable()) {
                    TDSLogger.i("TDSWebView.doUpdateVisitedHistory, url: " + url);
                }
                if (null != webViewClientDelegate) {
                    webViewClientDelegate.doUpdateVisitedHistory(url, isReload);
                }
                // The delegate is notified before the default handling runs.
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later the newer overload below handles errors. Its super call can route
                // main-frame errors back here, so returning early avoids showing the error view
                // twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // Replaces the failing content so the WebView's built-in error page is not left
                // under the host's error view.
                view.loadUrl("about:blank");
                if (null != webViewClientDelegate) {
                    webViewClientDelegate.showErrorView();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main document swaps the page and shows the error view.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                    if (null != webViewClientDelegate) {
                        webViewClientDelegate.showErrorView();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // True tells WebView the URL is handled elsewhere and stops the load; false lets
                // WebView load it itself.
                if (null != webViewClientDelegate) {
                    return webViewClientDelegate.shouldOverrideUrlLoading(url);
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        APP_CACHE_DIR = this.getContext().getFilesDir().getAbsolutePath()
                + "/XDForumWebCache";
        WebSettings settings = this.getSettings();
        settings.setDomStorageEnabled(true);
        // Third-party cookies are accepted for this view only, since the call is scoped to this
        // instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        // Compatibility mode lets some insecure subresources load inside https pages instead of
        // blocking them all.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);



        // Looked up reflectively so a missing method is only logged
        Class<? extends WebSettings> settingClass = settings.getClass();
        Method allowUniversalAccessFromFileURLs = null;
        try {
            allowUniversalAccessFromFileURLs = settingClass.getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
        } catch (NoSuchMethodException e) {
            TDSLogger.e(TAG + ":" + e.getMessage());
        }
        if (allowUniversalAccessFromFileURLs != null) {
            try {
                // Passes false, disabling access from file URLs to content of any origin.
                allowUniversalAccessFromFileURLs.invoke(settings, false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses the cache as the HTTP cache headers allow.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCachePath(APP_CACHE_DIR);
        // Pins text zoom at 100% so the system font size does not rescale page text.
        settings.setTextZoom(100);

        String ua = settings.getUserAgentString();
        // The fixed SDK tag is appended only when the platform returns a user agent.
        if (ua != null) {
            settings.setUserAgentString(ua + " TapSDK 3.x  XD-Intl.SDK 6.x");
        }
    }

    @Override
    public void destroy() {
        // Loading is stopped and history, find matches, animations and child views are cleared
        // before super.destroy releases the view; the instance must not be used afterwards.
        stopLoading();
        this.clearMatches();
        this.clearHistory();
        this.clearDisappearingChildren();
        this.clearAnimation();
        removeAllViews();

        super.destroy();
    }

    /**
     * Read by the chrome client on every file chooser event; null means the default chooser
     * behaviour applies.
     */
    TDSWebChromeClientDelegate webChromeClientDelegate;

    public void setWebChromeClientDelegate(TDSWebChromeClientDelegate webChromeClientDelegate) {
        this.webChromeClientDelegate = webChromeClientDelegate;
    }

    /**
     * Read by both clients on every forwarded event; it may be replaced at any time and null
     * disables all forwarding.
     */
    TDSWebViewClientDelegate webViewClientDelegate;

    public void setWebViewClientDelegate(TDSWebViewClientDelegate webViewClientDelegate) {
        this.webViewClientDelegate = webViewClientDelegate;
    }

    public interface TDSWebChromeClientDelegate {
        boolean onShowFileChooser(WebView webView,
                                  ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
    }

    public interface TDSWebViewClientDelegate {
        boolean shouldOverrideUrlLoading(String url);
        void onReceivedTitle(String title);
        void onPageLoadingCompleted();
        void showErrorView();
        void doUpdateVisitedHistory(String url, boolean isReload);
    }
}
