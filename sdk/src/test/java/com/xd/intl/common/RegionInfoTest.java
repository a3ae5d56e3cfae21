/*
 * Checks where getRegionInfo takes its country from, in order: the server's IP lookup, else the
 * last IP answer, else the device locale. The Config qualifier sets that locale to France. The
 * fake server answers the lookup from its memory entry ip.countryCode, and removing that entry
 * leaves the lookup without a country. The final request count shows which calls went out to the
 * lookup.
 */
package com.xd.intl.common;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.testing.GameRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class RegionInfoTest {

    @Rule
    public GameRule game = new GameRule();

    @Test
    public void regionComesFromTheIpLookupElseTheCacheElseTheDeviceLocale() {
        game.server.memory.remove("ip.countryCode");
        game.initAndAgree();
        // Init makes one lookup of its own, and waiting for it keeps the final count exact.
        GameRule.idleUntil(() -> game.server.requestsTo("/json").size() == 1);
        // the phone's own country, not the SDK language's that Res puts in the configuration
        XDGRegionInfo local = region();
        assertEquals("FR local", local.countryCode + " " + local.locationInfoType);
        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the answer is still FR local. The final count of 4 (init plus
        // the three online calls) shows this offline call sent no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        local = region();
        assertEquals("FR local", local.countryCode + " " + local.locationInfoType);
        // The saved network info is put back so that later calls reach the lookup again.
        shadowOf(cm).setActiveNetworkInfo(online);

        game.server.memory.put("ip.countryCode", "JP");
        XDGRegionInfo fromIp = region();
        assertEquals("JP ip", fromIp.countryCode + " " + fromIp.locationInfoType);

        game.server.memory.remove("ip.countryCode");
        // With the lookup empty again, JP from the previous answer is kept instead of falling back
        // to FR.
        assertEquals("JP", region().countryCode);
        assertEquals(4, game.server.requestsTo("/json").size());
    }

    private static XDGRegionInfo region() {
        final AtomicReference<XDGRegionInfo> info = new AtomicReference<>();
        XDGSDK.getRegionInfo((result, error) -> info.set(result));
        GameRule.idleUntil(() -> info.get() != null);
        return info.get();
    }
}
