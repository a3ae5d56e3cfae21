/*
 * Groups TapSDK client id and token, server URL, permission list and a nested TapDBConfig.
 */
package com.xd.intl.common.entities;

import java.util.List;

/**
 * XDConfig 中的 TapSDK 配置
 */
public class TapSdkConfig {

    public String clientId;

    public String clientToken;

    public String serverUrl;

    public List<String> permissionList;

    public TapDBConfig tapDBConfig;
}
