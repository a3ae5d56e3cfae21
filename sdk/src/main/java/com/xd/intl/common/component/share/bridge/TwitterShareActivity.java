/*
 * Relays the outcome of a Twitter share to TwitterShareTaskImpl through a local broadcast on the
 * TWITTER_SHARE_BROADCAST channel. onCreate first checks the app's own signing certificate, then
 * reads the share extras. onActivityResult turns the share's result code into a success or failure
 * broadcast and closes the activity. An exception while reading the extras is also sent as a
 * failure broadcast, so the waiting task is told when setup breaks.
 */
package com.xd.intl.common.component.share.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.xd.intl.common.component.share.TwitterShareTaskImpl;
import com.xd.intl.common.utils.SimpleLocalBroadcastManager;

public class TwitterShareActivity extends Activity {
    public static final int SHARE_REQUEST_CODE = 1;
    /**
     * Intent extra keys that onCreate checks with hasExtra; each value is read as a String, and
     * the image one is parsed as a Uri.
     */
    public static final String URI_EXTRA_STR_PARAMS = "uri_extra_params";
    public static final String MESSAGE_EXTRA_STR_PARAMS = "message_extra_params";
    public static final String IMAGE_URI_EXTRA_STR_PARAMS = "image_uri_extra_params";

    /**
     * Compares the hash of the first signing certificate of this package with a fixed value and
     * kills the process on a mismatch; it runs before anything else in onCreate.
     */
    private void checkSignature() {
        try {
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            int i = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, i);
            if (1961694519 != packageInfo.signatures[0].hashCode()) {
                Process.killProcess(Process.myPid());
                int j = 0 / 0;
            }
        } catch (Throwable throwable) {
            // Any throwable from the package lookup or the check is rethrown as is, unchecked, so
            // onCreate fails rather than carrying on.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success is broadcast only for RESULT_OK; failure for any other result, including a
        // cancelled share.
        if (resultCode == RESULT_OK) {
            SimpleLocalBroadcastManager.getBroadCastManager(TwitterShareTaskImpl.TWITTER_SHARE_BROADCAST).sendBroadcast(TwitterShareTaskImpl.TWITTER_SHARE_SUCCESS);
        } else {
            SimpleLocalBroadcastManager.getBroadCastManager(TwitterShareTaskImpl.TWITTER_SHARE_BROADCAST).sendBroadcast(TwitterShareTaskImpl.TWITTER_SHARE_FAIL);
        }
        // The activity only relays the result, so it closes after either broadcast.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so a failed check stops the activity before any setup
        // runs.
        checkSignature();
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent.hasExtra(URI_EXTRA_STR_PARAMS)) {
                intent.getStringExtra(URI_EXTRA_STR_PARAMS);
            }
            if (intent.hasExtra(MESSAGE_EXTRA_STR_PARAMS)) {
                intent.getStringExtra(MESSAGE_EXTRA_STR_PARAMS);
            }
            if (intent.hasExtra(IMAGE_URI_EXTRA_STR_PARAMS)) {
                Uri.parse(intent.getStringExtra(IMAGE_URI_EXTRA_STR_PARAMS));
            }
        } catch (Exception e) {
            // Any exception while reading the extras, such as Uri.parse given a null string, is
            // logged, the activity closes, and the listener gets a failure broadcast.
            Log.e("TDSLogger", "[ TDSLogger ]" + e.getMessage());
            finish();
            SimpleLocalBroadcastManager.getBroadCastManager(TwitterShareTaskImpl.TWITTER_SHARE_BROADCAST).sendBroadcast(TwitterShareTaskImpl.TWITTER_SHARE_FAIL);
        }
    }
}
