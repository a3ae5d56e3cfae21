/*
 * Sign-in entry types, each with a numeric code and a display name. DEFAULT's -1 lies outside the
 * range 1 to 7 used by the real types.
 */
package com.xd.intl.account.entity;

/**
 * 登录入口类型：数字类型用于存储与服务端，名称用于配置与展示
 */
public enum LoginEntryType {
    TAP_TAP(1, "TapTap"),
    GOOGLE(2, "Google"),
    FACEBOOK(3, "Facebook"),
    GUEST(4, "Guest"),
    TWITTER(5, "Twitter"),
    LINE(6, "Line"),
    APPLE(7, "Apple"),
    /**
     * 使用上次保存的登录类型
     */
    DEFAULT(-1, "Default");

    private final int type;
    private final String name;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
