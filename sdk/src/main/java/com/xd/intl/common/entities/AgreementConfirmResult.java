/*
 * Holds the region and version returned for an agreement confirmation; toString quotes both, so a
 * missing field prints as 'null'.
 */
package com.xd.intl.common.entities;

/**
 * 协议确认上传接口的返回数据
 */
public class AgreementConfirmResult {

    public String agreementRegion;

    public String agreementVersion;

    @Override
    public String toString() {
        return "AgreementConfirmResult{" +
                "agreementRegion='" + agreementRegion + '\'' +
                ", agreementVersion='" + agreementVersion + '\'' +
                '}';
    }
}
