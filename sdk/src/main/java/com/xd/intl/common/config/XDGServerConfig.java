/*
 * Wraps the server's TDSConfig payload, which can only be read, through getConfigs.
 */
package com.xd.intl.common.config;

/**
 * 服务端配置接口的返回数据
 */
public class XDGServerConfig {

    private TDSConfig configs;

    public TDSConfig getConfigs() {
        return configs;
    }

    @Override
    public String toString() {
        // Prints only appId and region of the payload, or null when configs is absent.
        return "XDGServerConfig{configs=" + (configs != null ? "{appId='" + configs.appId
                + "', region='" + configs.region + "'}" : "null") + '}';
    }
}
