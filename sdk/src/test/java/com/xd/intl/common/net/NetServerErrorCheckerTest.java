/*
 * Feeds JSON answers to NetServerErrorChecker.invoke and checks which ones pass and which ones
 * become an XDGError. check turns the outcome into null or the thrown error, so each case is a
 * single assertion.
 */
package com.xd.intl.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonParser;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.net.client.convert.NetServerErrorChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetServerErrorCheckerTest {

    /** The error the checker raises for that answer, or null when it lets it through. */
    private static XDGError check(String json) {
        try {
            new NetServerErrorChecker().invoke(JsonParser.parseString(json).getAsJsonObject());
            return null;
        } catch (XDGError e) {
            return e;
        }
    }

    @Test
    public void successPassesAndAnErrorCodeCarriesItsMessageAndData() {
        assertNull(check("{\"code\":200,\"msg\":\"success\",\"data\":{}}"));
        // success:true passes even alongside code 500, so the flag decides before the code does.
        assertNull(check("{\"success\":true,\"code\":500}"));

        XDGError error = check("{\"code\":400,\"msg\":\"bad\",\"detail\":\"why\","
                + "\"data\":{\"n\":3,\"o\":{\"s\":\"x\"},\"a\":[{\"b\":true}]}}");
        // Code, msg and detail map to getCode, getMessage and getDetailDebugMsg.
        assertEquals(400, error.getCode());
        assertEquals("bad", error.getMessage());
        assertEquals("why", error.getDetailDebugMsg());
        Map<String, Object> data = error.getErrorDataMap();
        // The data object is converted with numbers as Number, objects as Map and arrays as
        // Object[]. E.g. "a" becomes an array whose first element is a map with b = true.
        assertEquals(3, ((Number) data.get("n")).intValue());
        assertEquals("x", ((Map<?, ?>) data.get("o")).get("s"));
        assertEquals(true, ((Map<?, ?>) ((Object[]) data.get("a"))[0]).get("b"));

        // With success false and no top-level code, the code, msg and detail are read from inside
        // data.
        error = check("{\"success\":false,\"data\":{\"code\":401,\"msg\":\"expired\",\"detail\":\"token\"}}");
        assertEquals(401, error.getCode());
        assertEquals("expired", error.getMessage());
        assertEquals("token", error.getDetailDebugMsg());
    }

    @Test
    public void malformedAnswersAreErrorsToo() {
        XDGError error = check("{\"msg\":\"no code\"}");
        // An answer with neither code nor success is an error with code 9999 and message "illegal
        // response". The same code comes back for success:false without data.
        assertEquals(9999, error.getCode());
        assertEquals("illegal response", error.getMessage());
        assertEquals(9999, check("{\"success\":false}").getCode());
        // data the checker cannot read leaves the map out but keeps the error
        error = check("{\"code\":500,\"msg\":\"down\",\"data\":{\"a\":[[1]]}}");
        assertEquals(500, error.getCode());
        // A nested array such as [[1]] cannot be converted, so the map is null, while code 500 and
        // the message remain.
        assertNull(error.getErrorDataMap());
    }
}
