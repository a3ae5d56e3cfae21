package com.tds.common.bridge;

/** Stand-in for the platform SDK's bridge callback: a bridge service answers through it with a JSON string. */
public interface BridgeCallback {
    void onResult(String result);
}
