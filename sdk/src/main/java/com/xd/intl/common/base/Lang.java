/*
 * Converts the fourteen language constants among three forms: Locale objects, full locale strings
 * such as "ja_JP", and short codes such as "ja". langDefToLocale and getLangType undo each other
 * for every constant, and EN round-trips only through their shared English fallback. String
 * matching is exact and case-sensitive, so "ja-JP" or "JA_JP" counts as English.
 */
package com.xd.intl.common.base;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * 自定义常量列表目标语言
 *
 * 包含语言类型和语言定制
 */
public abstract class Lang {

    /**
     * Source-retention IntDef lets lint flag ints outside these constants at build time but adds
     * no runtime check, so the conversion methods below still receive other values and send them
     * to their default branch.
     */
    @IntDef({ZH_CN, ZH_TW, EN, TH, ID, KR, JP, DE, FR, PT, ES, TR, RU, VI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type { }

    /**
     * 中国大陆简体中文
     */
    public static final int ZH_CN = 0;

    /**
     * 中国台湾繁体中文
     */
    public static final int ZH_TW = 1;

    /**
     * 英语
     */
    public static final int EN = 2;

    /**
     * 泰语
     */
    public static final int TH = 3;

    /**
     * 印尼语
     */
    public static final int ID = 4;

    /**
     * 韩语
     */
    public static final int KR = 5;

    /**
     * 日语
     */
    public static final int JP = 6;

    /**
     * 德语
     */
    public static final int DE = 7;

    /**
     * 法语
     */
    public static final int FR = 8;

    /**
     * 葡萄牙语
     */
    public static final int PT = 9;

    /**
     * 西班牙语
     */
    public static final int ES = 10;

    /**
     * 土耳其语
     */
    public static final int TR = 11;

    /**
     * 俄语
     */
    public static final int RU = 12;

    /**
     * 越南语
     */
    public static final int VI = 13;

    /**
     * Most constants give a language-only Locale; only the JDK constants carry a region, for
     * example ZH_TW gives Locale.TRADITIONAL_CHINESE (zh_TW). EN, and any int not listed, gives
     * Locale.US.
     */
    public static Locale createLocale(@Type int langType) {
        Locale locale;
        if (langType == ZH_CN) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (langType == ZH_TW) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (langType == ID) {
            // "in" is the legacy ISO 639 code for Indonesian, matching the "in_ID" string used by
            // the other three methods.
            locale = new Locale("in");
        } else if (langType == TH) {
            locale = new Locale("th");
        } else if (langType == KR) {
            locale = Locale.KOREAN;
        } else if (langType == JP) {
            locale = Locale.JAPANESE;
        } else if (langType == DE) {
            locale = Locale.GERMAN;
        } else if (langType == FR) {
            locale = Locale.FRENCH;
        } else if (langType == PT) {
            locale = new Locale("pt");
        } else if (langType == ES) {
            locale = new Locale("es");
        } else if (langType == TR) {
            locale = new Locale("tr");
        } else if (langType == RU) {
            locale = new Locale("ru");
        } else if (langType == VI) {
            locale = new Locale("vi");
        } else {
            locale = Locale.US;
        }
        return locale;
    }

    /**
     * Expects the underscore form produced by langDefToLocale. A null argument throws
     * NullPointerException because equals is called on it, and any unmatched string, for example
     * "en_GB" or "ja", returns EN.
     */
    @Type
    public static int getLangType(String locale) {
        if (locale.equals("zh_CN")) {
            return ZH_CN;
        } else if (locale.equals("zh_TW")) {
            return ZH_TW;
        } else if (locale.equals("in_ID")) {
            return ID;
        } else if (locale.equals("th_TH")) {
            return TH;
        } else if (locale.equals("ko_KR")) {
            return KR;
        } else if (locale.equals("ja_JP")) {
            return JP;
        } else if (locale.equals("de_DE")) {
            return DE;
        } else if (locale.equals("fr_FR")) {
            return FR;
        } else if (locale.equals("pt_PT")) {
            return PT;
        } else if (locale.equals("es_ES")) {
            return ES;
        } else if (locale.equals("tr_TR")) {
            return TR;
        } else if (locale.equals("ru_RU")) {
            return RU;
        } else if (locale.equals("vi_VN")) {
            return VI;
        }

        return EN;
    }

    /**
     * Short codes mostly equal the language part of the input, but the two Chinese variants become
     * "cn" and "tw", and Indonesian becomes "id" rather than "in". Unmatched input, including
     * "en_US", gives "en", and null input throws as in getLangType.
     */
    @NonNull
    public static String langToSimpleLocal(String locale) {
        String simple;
        if (locale.equals("zh_CN")) {
            simple = "cn";
        } else if (locale.equals("zh_TW")) {
            simple = "tw";
        } else if (locale.equals("in_ID")) {
            simple = "id";
        } else if (locale.equals("th_TH")) {
            simple = "th";
        } else if (locale.equals("ko_KR")) {
            simple = "ko";
        } else if (locale.equals("ja_JP")) {
            simple = "ja";
        } else if (locale.equals("de_DE")) {
            simple = "de";
        } else if (locale.equals("fr_FR")) {
            simple = "fr";
        } else if (locale.equals("pt_PT")) {
            simple = "pt";
        } else if (locale.equals("es_ES")) {
            simple = "es";
        } else if (locale.equals("tr_TR")) {
            simple = "tr";
        } else if (locale.equals("ru_RU")) {
            simple = "ru";
        } else if (locale.equals("vi_VN")) {
            simple = "vi";
        } else {
            simple = "en";
        }
        return simple;
    }

    /**
     * Produces the full locale string, for example JP gives "ja_JP", which getLangType maps back
     * to JP. The fallback "en_US" also maps back to EN, because getLangType returns EN for
     * anything it does not match.
     */
    public static String langDefToLocale(@Type int langType) {
        String local;
        if (langType == ZH_CN) {
            local = "zh_CN";
        } else if (langType == ZH_TW) {
            local = "zh_TW";
        } else if (langType == ID) {
            local = "in_ID";
        } else if (langType == TH) {
            local = "th_TH";
        } else if (langType == KR) {
            local = "ko_KR";
        } else if (langType == JP) {
            local = "ja_JP";
        } else if (langType == DE) {
            local = "de_DE";
        } else if (langType == FR) {
            local = "fr_FR";
        } else if (langType == PT) {
            local = "pt_PT";
        } else if (langType == ES) {
            local = "es_ES";
        } else if (langType == TR) {
            local = "tr_TR";
        } else if (langType == RU) {
            local = "ru_RU";
        } else if (langType == VI) {
            local = "vi_VN";
        } else {
            local = "en_US";
        }
        return local;
    }
}
