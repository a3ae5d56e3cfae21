/*
 * Lets an authorization screen take the SDK language as an int code.
 */
package com.xd.intl.account.base;

/**
 * 授权界面的语言设置
 */
public interface IAuthorizationLanguage {

    void setLanguage(int language);
}
