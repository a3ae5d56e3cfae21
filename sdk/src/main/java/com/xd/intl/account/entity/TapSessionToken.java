package com.xd.intl.account.entity;

/**
 * 服务端下发的 TDS session token
 */
public class TapSessionToken {
    public String sessionToken;
}
