package com.tapsdk.bootstrap;

import android.app.Activity;

import com.tds.common.entities.TapConfig;

/** Stand-in for the platform SDK's start-up entry: it keeps the config it was started with. */
public class TapBootstrap {
    private static volatile TapConfig sConfig;

    public static void init(Activity activity, TapConfig tapConfig) {
        sConfig = tapConfig;
    }
}
