package com.xd.intl.common.entities;

/**
 * XDConfig 中的 TapDB 配置
 */
public class TapDBConfig {

    public boolean enable;

    public String channel;

    public String gameVersion;
}
