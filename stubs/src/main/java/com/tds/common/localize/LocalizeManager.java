package com.tds.common.localize;

import android.content.Context;

/**
 * Stand-in for the platform SDK's language setting. Language values (as the library maps its own
 * onto them): 0 auto, 1 simplified Chinese, 2 English, 3 traditional Chinese, 4-7 further
 * languages. Until the game selects one, the region decides: simplified Chinese in CN, English
 * elsewhere.
 */
public class LocalizeManager {
    private static volatile int sRegionLanguage = 2;
    private static volatile int sGameSelectedLanguage = 0;

    public static void configSDKLocalize(String sdkName, Context context, String langFileName, boolean isRegionCN) {
        sRegionLanguage = isRegionCN ? 1 : 2;
    }

    public static void changeGameSelectedLanguage(int language) {
        sGameSelectedLanguage = language;
    }

    /** Read-back: the language in force, the game's choice or else the region's. */
    public static int getCurrentLanguage() {
        return sGameSelectedLanguage != 0 ? sGameSelectedLanguage : sRegionLanguage;
    }
}
