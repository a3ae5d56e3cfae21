/*
 * Carries the client id, device code, agreement region and agreement version used to confirm an
 * agreement. The constructor sets all four fields, and the class exposes them only through
 * getters, with no setters.
 */
package com.xd.intl.common.entities;

public class AgreementConfirmParam {
    private String clientId;
    private String deviceCode;
    private String agreementRegion;
    private String agreementVersion;

    public AgreementConfirmParam(String clientId, String deviceCode, String agreementRegion, String agreementVersion) {
        this.clientId = clientId;
        this.deviceCode = deviceCode;
        this.agreementRegion = agreementRegion;
        this.agreementVersion = agreementVersion;
    }

    public String getAgreementRegion() {
        return agreementRegion;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }
}
