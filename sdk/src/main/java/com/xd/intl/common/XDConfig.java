/*
 * Holds the SDK settings as plain public fields with no checks; getRegionType is the only derived
 * value, and it maps the free-form regionType string onto the RegionType enum.
 */
package com.xd.intl.common;

import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.entities.TapSdkConfig;

import java.util.List;
import java.util.Map;

/**
 * SDK 配置：读取自 assets 中的 XDConfig.json（或由游戏传入），部分字段会被服务端配置覆盖
 */
public class XDConfig {

    public String clientId;

    public String appId;

    public String gameName;

    /**
     * "CN" 为大陆版，其余（如 "Global"）为海外版
     */
    public String regionType;

    public String serverRegion;

    public String reportUrl;

    public String logoutUrl;

    public String webPayUrl;

    public List<String> gameLogos;

    public List<String> bindEntryList;

    public List<TDSConfig.BindEntriesConfig> bindEntriesConfig;

    public AgreementConfig agreementConfig;

    public TapSdkConfig tapSdkConfig;

    public Map<String, String> facebookConfig;

    public RegionType getRegionType() {
        // The literal is on the left, so a null regionType gives GLOBAL without throwing; "cn"
        // gives CN, and "Global" or any other value gives GLOBAL.
        return "CN".equalsIgnoreCase(regionType) ? RegionType.CN : RegionType.GLOBAL;
    }
}
