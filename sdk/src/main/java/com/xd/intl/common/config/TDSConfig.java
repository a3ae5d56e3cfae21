/*
 * Holds server-sent settings as public fields, with per-entry bind and unbind switches in the
 * nested BindEntriesConfig; XDConfig reuses that nested type for its own bindEntriesConfig list.
 */
package com.xd.intl.common.config;

import com.xd.intl.common.entities.AgreementConfig;

import java.util.List;

/**
 * 服务端下发的配置（XDGServerConfig 的 configs）
 */
public class TDSConfig {

    public String appId;

    public String region;

    public String reportUrl;

    public String logoutUrl;

    public String webPayUrl;

    public List<String> bindEntryList;

    public List<BindEntriesConfig> bindEntriesConfig;

    public AgreementConfig agreementConfig;

    /**
     * 单个登录方式的绑定/解绑开关，1 为允许
     */
    public static class BindEntriesConfig {

        public String entryName;

        public int canBind;

        public int canUnBind;
    }
}
