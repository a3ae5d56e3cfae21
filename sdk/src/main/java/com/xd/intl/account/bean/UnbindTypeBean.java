/*
 * Body of the unbind POST, carrying only the numeric login type.
 */
package com.xd.intl.account.bean;

/**
 * 解绑请求体，只带登录类型
 */
public class UnbindTypeBean {
    private int type;

    public UnbindTypeBean(int type) {
        this.type = type;
    }
}
