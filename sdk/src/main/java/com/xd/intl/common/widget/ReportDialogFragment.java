/*
 * A web-view dialog that lets the loaded page pick images or videos from the device. When the page
 * asks for files, the chrome delegate stores the page's callback in one of two fields and opens a
 * system chooser; onActivityResult hands the picked Uri or Uris back through whichever callback is
 * pending and then clears it.
 */
package com.xd.intl.common.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ReportDialogFragment extends WebViewDialogFragment {

    private static int FILE_CHOOSER_REQUEST_CODE = 1;

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * A blank title or URL is left out of the arguments rather than stored as empty.
     */
    public static ReportDialogFragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        ReportDialogFragment fragment = new ReportDialogFragment();
        fragment.setArguments(bundle);

        if (!TextUtils.isEmpty(title)) {
            bundle.putString(ARGUMENT_TITLE, title);
        }

        if (!TextUtils.isEmpty(url)) {
            bundle.putString(ARGUMENT_URL, url);
        }

        return fragment;
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {

            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Multi-select results arrive as ClipData; for example, three picked files yield an
            // array of three Uris.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // A single data string replaces any ClipData result, so only that one Uri is returned
            // when both are set.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        // Called with null on cancel or error too, telling the page no file was chosen; clearing
        // the field keeps a later result from reaching a finished callback.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(Intent.createChooser(i, ""), FILE_CHOOSER_REQUEST_CODE);
    }


    @Override
    protected void initView() {
        super.initView();

        containerWebView.setWebChromeClientDelegate(new TDSWebView.TDSWebChromeClientDelegate() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();

                // Returning true tells WebView this dialog will invoke filePathCallback, which
                // onActivityResult does.
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {

            // Only the single-Uri callback uses this value; the array path reads the intent
            // itself.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

            // 版本大于等于L的
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);

            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }
}
