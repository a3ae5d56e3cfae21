/*
 * Returned by both bind and unbind; status stays false unless a response sets it.
 */
package com.xd.intl.account.bean;

/**
 * 绑定/解绑结果
 */
public class BindStatusBean {
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
