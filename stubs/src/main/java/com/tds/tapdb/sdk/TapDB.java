package com.tds.tapdb.sdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the TapDB analytics SDK. Nothing is sent: every call is recorded in order as a list
 * [method name, arguments...], e.g. ["setUser", "u1"] or ["onCharge", orderId, product, 1250L,
 * currency, payment], and read back with getRecords.
 */
public class TapDB {
    private static final List<List<Object>> RECORDS = new ArrayList<>();

    private static void record(Object... call) {
        synchronized (RECORDS) {
            RECORDS.add(Arrays.asList(call));
        }
    }

    public static void setUser(String userId) {
        record("setUser", userId);
    }

    public static void setServer(String server) {
        record("setServer", server);
    }

    public static void setLevel(int level) {
        record("setLevel", level);
    }

    public static void onCharge(String orderId, String product, long amount, String currencyType, String payment) {
        record("onCharge", orderId, product, amount, currencyType, payment);
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        record("trackEvent", eventName, properties);
    }

    /** Read-back: the calls so far, oldest first. */
    public static List<List<Object>> getRecords() {
        synchronized (RECORDS) {
            return new ArrayList<>(RECORDS);
        }
    }
}
