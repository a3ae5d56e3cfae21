/*
 * Checks Lang's mapping between language type numbers, locale strings, short codes and Locale
 * objects. Every type from ZH_CN to VI survives a round trip, unknown input falls back to English,
 * and the Chinese and Indonesian short codes keep their legacy forms.
 */
package com.xd.intl.common.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LangTest {

    @Test
    public void everyTypeRoundTripsThroughItsLocaleString() {
        // Relies on the type constants running consecutively from ZH_CN to VI.
        for (int type = Lang.ZH_CN; type <= Lang.VI; type++) {
            assertEquals(type, Lang.getLangType(Lang.langDefToLocale(type)));
        }
    }

    @Test
    public void unknownLocalesFallBackToEnglish() {
        assertEquals(Lang.EN, Lang.getLangType("en_GB"));
        // Only the underscore form is recognized, so zh-CN with a hyphen counts as unknown and
        // gives English.
        assertEquals(Lang.EN, Lang.getLangType("zh-CN"));
        assertEquals("en_US", Lang.langDefToLocale(99));
        assertEquals(Locale.US, Lang.createLocale(99));
        assertEquals("en", Lang.langToSimpleLocal("en_US"));
    }

    @Test
    public void shortCodesAndLocalesFollowTheLegacyNames() {
        assertEquals("cn", Lang.langToSimpleLocal("zh_CN"));
        assertEquals("tw", Lang.langToSimpleLocal("zh_TW"));
        assertEquals("id", Lang.langToSimpleLocal("in_ID"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, Lang.createLocale(Lang.ZH_CN));
    }
}
