/*
 * Builds an empty full-screen FrameLayout as its content, reads the URL extra, and shows it in a
 * WebViewDialogFragment. Dismissing that dialog through onDismiss ends the activity, so the
 * activity only lives as long as the page is shown.
 */
package com.xd.intl.common.firebase.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.xd.intl.common.utils.Res;
import com.xd.intl.common.widget.WebViewDialogFragment;

/**
 * Opens the URL passed in the "url" extra of a push notification; finishes at once when the intent
 * or URL is missing, and once the page is closed.
 */
public class NotificationActivity extends FragmentActivity implements DialogInterface.OnDismissListener {
    private final String TAG = "NotificationActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container is set up before the intent checks, so the view exists even when the
        // activity finishes at once.
        initView();
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        openWebView(this, bundle, true);
    }

    private void initView() {
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The layout id is looked up by the name "tds_fl_content" through Res rather than from a
        // generated constant.
        frameLayout.setId(Res.getViewId(this, "tds_fl_content"));
        frameLayout.setLayoutParams(lp);
        setContentView(frameLayout);
    }

    public void openWebView( FragmentActivity activity,  Bundle bundle, boolean isFullScreen){
        // Only the "url" entry of the bundle is used, with an empty title. The dialog goes through
        // the framework fragment manager, not the support one.
        WebViewDialogFragment.newInstance("", bundle.getString("url")).show(activity.getFragmentManager(), WebViewDialogFragment.TAG);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When this listener is called, the host activity finishes so that no blank screen stays
        // behind.
        finish();
    }
}
