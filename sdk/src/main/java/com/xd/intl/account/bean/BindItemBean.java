/*
 * One element of the list that getBindAccountStatus returns.
 */
package com.xd.intl.account.bean;

/**
 * 服务端返回的一个已绑定的登录类型
 */
public class BindItemBean {
    public int loginType;
    public String loginName;
}
