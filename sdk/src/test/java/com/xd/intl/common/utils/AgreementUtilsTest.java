/*
 * Checks AgreementUtils.checkAgreementStatus against the configured agreement region and version.
 * It walks four states: nothing saved gives needShow with firstCheck. An older saved version gives
 * needShow without firstCheck. The same version gives no dialog, and a changed region gives the
 * dialog again.
 */
package com.xd.intl.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.AgreementCheckResult;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.global.GlobalUserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementUtilsTest {

    @Test
    public void dialogIsNeededUnlessThisRegionsSameVersionIsSaved() {
        GlobalUserStore.INSTANCE.init();
        XDConfig config = new XDConfig();
        config.agreementConfig = agreement("US", "2.0");
        // The manager is given this config object, and the KR step below shows that later edits to
        // it are seen.
        XDConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), config);

        AgreementCheckResult missing = AgreementUtils.checkAgreementStatus();
        assertTrue(missing.needShow && missing.firstCheck);
        AgreementUtils.updateSavedCurrentAgreementVersion(agreement("US", "1.0"));
        AgreementCheckResult older = AgreementUtils.checkAgreementStatus();
        // A saved 1.0 against configured 2.0 in the same region still needs the dialog, but it is
        // no longer a first check.
        assertTrue(older.needShow && !older.firstCheck);
        AgreementUtils.updateSavedCurrentAgreementVersion(agreement("US", "2.0"));
        assertFalse(AgreementUtils.checkAgreementStatus().needShow);
        config.agreementConfig = agreement("KR", "2.0");
        // The saved US 2.0 does not satisfy a KR 2.0 agreement.
        assertTrue(AgreementUtils.checkAgreementStatus().needShow);
    }

    /**
     * Builds a config with only region and version set, which is all the status check reads here.
     */
    private static AgreementConfig agreement(String region, String version) {
        AgreementConfig agreement = new AgreementConfig();
        agreement.agreementRegion = region;
        agreement.agreementVersion = version;
        return agreement;
    }
}
