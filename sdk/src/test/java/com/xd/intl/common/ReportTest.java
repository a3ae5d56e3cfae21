/*
 * Checks that XDGSDK.report opens the customer-service page in a WebView dialog. The page's URL
 * must carry exactly the listed query parameters, filled from the config, the given server and
 * role, and the SDK's region and language.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.xd.intl.common.widget.WebViewDialogFragment;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void reportOpensTheCustomerServicePageWithTheQueryTheConfigAsksFor() {
        game.initAndAgree();
        XDGSDK.report("server-9", "role-7", "Hero");

        WebView page = (WebView) game.waitForView(WebViewDialogFragment.TAG, "containerWebView");
        // The URL is taken from what the WebView was last told to load.
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // Clearing the query lets the base address be compared on its own, apart from the
        // parameter checks below.
        assertEquals("https://api-global.example/customer-service/report", url.buildUpon().clearQuery().build().toString());
        // the server's report URL names these parameters only (no sdk_ver, game_name, device values)
        assertEquals(new HashSet<>(Arrays.asList("client_id", "user_id", "server_id", "role_id", "role_name", "region", "sdk_lang")),
                url.getQueryParameterNames());
        assertEquals("example-client-id", url.getQueryParameter("client_id"));
        // The server id, role id and role name come straight from the three report arguments.
        assertEquals("server-9", url.getQueryParameter("server_id"));
        assertEquals("role-7", url.getQueryParameter("role_id"));
        assertEquals("Hero", url.getQueryParameter("role_name"));
        assertEquals("US", url.getQueryParameter("region"));
        assertEquals("cn", url.getQueryParameter("sdk_lang")); // the SDK starts in Simplified Chinese
    }
}
