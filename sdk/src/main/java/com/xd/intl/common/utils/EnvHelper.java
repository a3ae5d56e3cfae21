/*
 * Keeps process-wide SDK settings in static fields: API environment, config file name, debug
 * logging, whether the agreement UI may be shown, and a target country or region. Setters just
 * overwrite the fields with no locking, so values are meant to be set before the rest of the SDK
 * reads them.
 */
package com.xd.intl.common.utils;

import android.text.TextUtils;

public class EnvHelper {

    public enum EnvEnum {
        Product,
        Dev
    }

    private static final String defaultConfigFileName = "XDConfig.json";

    /**
     * Off by default; when on, other classes such as AgreementUtils write extra debug logs.
     */
    private static boolean logDebuggable = false;

    /**
     * On by default; when false, AgreementUtils.checkAgreementStatus never asks for the dialog.
     */
    private static boolean isAgreementUIEnable = true;

    /**
     * No default; it stays null until setTargetCountryOrRegion is called.
     */
    private static String targetCountryOrRegion;

    private static String userDefineConfigFileName;

    private static EnvEnum currentEnv = EnvEnum.Product;

    /**
     * Every value other than Dev, including null, selects Product, which is also the starting
     * value.
     */
    public static void setApiEnv(EnvEnum env) {
        if (env == EnvEnum.Dev) {
            currentEnv = EnvEnum.Dev;
        } else {
            currentEnv = EnvEnum.Product;
        }
    }

    /**
     * Falls back to "XDConfig.json" when no name has been set or the set name is empty.
     */
    public static String getConfigFileName() {
        if (TextUtils.isEmpty(userDefineConfigFileName)) {
            return defaultConfigFileName;
        }
        return userDefineConfigFileName;
    }

    public static void updateConfigFileName(String configFileName) {
        userDefineConfigFileName = configFileName;
    }

    public static void setLogDebuggable(boolean userDebuggable) {
        logDebuggable = userDebuggable;
    }

    public static boolean isLogDebuggable() {
        return logDebuggable;
    }

    public static boolean isReleaseEnv() {
        return currentEnv == EnvEnum.Product;
    }

    public static void setAgreementUIEnable(boolean agreementUIEnable) {
        isAgreementUIEnable = agreementUIEnable;
    }

    public static boolean isIsAgreementUIEnable() {
        return isAgreementUIEnable;
    }

    public static void setTargetCountryOrRegion(String targetCountryOrRegion) {
        EnvHelper.targetCountryOrRegion = targetCountryOrRegion;
    }

    public static String getTargetCountryOrRegion() {
        return targetCountryOrRegion;
    }

}
