/*
 * Decides whether the agreement dialog must be shown, and whether the user counts as having
 * signed, by comparing the agreement config from XDConfigManager with a JSON copy saved per
 * region. When no saved copy exists, older SP stores are read once. If they hold entries,
 * checkAgreementStatus saves the current config as accepted and clears the old store, so later
 * checks see only the new record. updateSavedCurrentAgreementVersion writes that record; the two
 * isSigned methods only read.
 */
package com.xd.intl.common.utils;

import android.text.TextUtils;

import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.AgreementCheckResult;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.global.GlobalUserStore;

import java.util.Map;

public class AgreementUtils {
    private static final String SP_NAME_FOR_NEW_AGREEMENT = "new_agreement_cache_config";
    /**
     * Records for all regions share one store, keyed by this prefix plus the region, e.g. region
     * "US" gives "key_for_new_agreement_US".
     */
    private static final String KEY_FOR_NEW_AGREEMENT = "key_for_new_agreement_";

    private static final String SP_NAME_FOR_OLD_CN_PROTOCOL = "protocol_config";
    private static final String SP_NAME_FOR_OLD_GLOBAL_PROTOCOL = "privacy_preference";


    /**
     * Returns needShow false without touching storage when no agreement config is loaded or
     * EnvHelper has turned the agreement UI off.
     */
    public static AgreementCheckResult checkAgreementStatus() {

        AgreementCheckResult result = new AgreementCheckResult();

        AgreementConfig currentAgreementConfig = XDConfigManager.getInstance().getXdConfig().agreementConfig;

        if (currentAgreementConfig == null) {
            result.needShow = false;
            return result;
        }

        if (!EnvHelper.isIsAgreementUIEnable()) {
            result.needShow = false;
            return result;
        }

        // Read under the current config's region, so a record saved for another region does not
        // count.
        AgreementConfig savedConfig = getCurrentSavedAgreementConfig(currentAgreementConfig.agreementRegion);

        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("savedConfig: " + (savedConfig != null ? savedConfig.toString() : "null") + "\n currentConfig: " + currentAgreementConfig.toString());

        }

        if (savedConfig != null) {
            // Any version difference re-shows the dialog. Saved "1.0" against current "1.1" gives
            // needShow true and firstCheck false; a saved record with an empty version gives
            // needShow true and firstCheck true.
            result.needShow = !currentAgreementConfig.agreementVersion.equals(savedConfig.agreementVersion);
            result.firstCheck = TextUtils.isEmpty(savedConfig.agreementVersion);
        } else {

            // 兼容历史逻辑，避免老用户重复弹出隐私协议框。

            //历史逻辑
            Map<String, ?> storedData = null;
            SP sp = null;

            // The CN region type uses one store for all users. Elsewhere the store is per region
            // and user id, so with no logged-in user storedData stays null and the dialog is
            // shown.
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                sp = (SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL));
                storedData = sp.getAll();
            } else {
                XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
                if (user != null) {
                    sp = (SP.getSP(SP_NAME_FOR_OLD_GLOBAL_PROTOCOL + "_" + currentAgreementConfig.agreementRegion + "_" + user.getId()));
                    storedData = sp.getAll();
                }
            }

            if (storedData != null && storedData.size() > 0) {
                // 历史数据存在，无需展示
                updateSavedCurrentAgreementVersion(currentAgreementConfig);
                if (sp != null) {
                    sp.clear();
                }
                result.needShow = false;
            } else {
                // 兼容历史代码
                result.needShow = true;
                result.firstCheck = true;
            }
        }
        return result;
    }

    /**
     * A null result is what callers treat as no saved record.
     */
    public static AgreementConfig getCurrentSavedAgreementConfig(String region) {
        SP sp = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT);
        String data = sp.getString(KEY_FOR_NEW_AGREEMENT + region, "");
        return GsonUtils.json2Obj(data, AgreementConfig.class);
    }

    /**
     * Signed when a record with a non-empty version exists under the fixed region key "DF". For
     * the CN region type only, any entry in the legacy CN store also counts; that store is read
     * here but not cleared.
     */
    public static boolean isCNAgreementSigned() {
        boolean isSigned = isNewAgreementSigned("DF");
        if (!isSigned && XDConfigManager.getInstance().isRegionTypeCN()) {
            // 兼容老逻辑
            SP sp;
            sp = (SP.getSP(SP_NAME_FOR_OLD_CN_PROTOCOL));
            Map<String, ?> storedData = sp.getAll();
            if (storedData != null && storedData.size() > 0) {
                isSigned = true;
            }
        }

        return isSigned;
    }


    /**
     * Outside the CN region type, any logged-in user counts as signed even without a saved record.
     */
    public static boolean isGlobalAgreementSigned(String region) {
        boolean isSigned = isNewAgreementSigned(region);
        if (!isSigned && !XDConfigManager.getInstance().isRegionTypeCN()) {
            // 兼容历史逻辑，避免老用户重复弹出隐私协议框。
            XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (user != null) {
                return true;
            }
        }
        return isSigned;
    }

    private static boolean isNewAgreementSigned(String region) {
        AgreementConfig savedConfig = getCurrentSavedAgreementConfig(region);

        return savedConfig != null && !TextUtils.isEmpty(savedConfig.agreementVersion);
    }


    /**
     * Stores the whole config as JSON under its own region, replacing any earlier record; null
     * input is ignored.
     */
    public static void updateSavedCurrentAgreementVersion(AgreementConfig agreementConfig) {
        if (agreementConfig != null) {
            SP sp = SP.getSP(SP_NAME_FOR_NEW_AGREEMENT);
            String json = GsonUtils.obj2Json(agreementConfig);
            sp.putString(KEY_FOR_NEW_AGREEMENT + agreementConfig.agreementRegion, json);

            if (EnvHelper.isLogDebuggable()) {
                TDSLogger.d("updateSavedCurrentAgreement: " + agreementConfig + ", SP value: " + sp.getString(KEY_FOR_NEW_AGREEMENT + agreementConfig.agreementRegion, "empty"));
            }

        }
    }


}
