package com.xd.intl.common.base;

/**
 * 地域类型：CN 为大陆版，GLOBAL 为海外版
 */
public enum RegionType {
    CN,
    GLOBAL
}
