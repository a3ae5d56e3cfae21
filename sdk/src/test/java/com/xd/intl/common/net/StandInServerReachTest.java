/*
 * Checks that the OkHttp client bundled in the library reaches StandInServer when it addresses
 * api-global.example. An unknown path is answered with 404 and "not found", and the server records
 * the request's host and path.
 */
package com.xd.intl.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.SSLPeerUnverifiedException;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StandInServerReachTest {

    @Test
    public void theLibrarysOkHttpReachesTheStandInUnderItsFixedName() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            OkHttpClient client = new OkHttpClient();
            try (Response response = client.newCall(new Request.Builder()
                    .url("https://api-global.example/api/unknown").build()).execute()) {
                assertEquals(404, response.code());
                assertTrue(response.body().string().contains("not found"));
            }
            // The server saw the requested host name, which shows the name was routed to it.
            assertEquals("api-global.example", server.requests.get(0).host);
            assertEquals("/api/unknown", server.requests.get(0).path);
            try {
                // A host the server's certificate does not cover must fail with
                // SSLPeerUnverifiedException. If the call succeeds, fail() ends the test.
                client.newCall(new Request.Builder().url("https://not-in-cert.example/").build()).execute();
                fail("hostname verification must stay on");
            } catch (SSLPeerUnverifiedException expected) {
                // the certificate does not name this host
            }
        }
    }
}
