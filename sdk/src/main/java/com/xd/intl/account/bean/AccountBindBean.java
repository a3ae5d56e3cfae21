/*
 * One row of the account-safety list: the entry type, its saved token, whether it is bound and
 * that type's bind settings. Only the bind flag can change, so a row can be flipped after a bind
 * or unbind without being rebuilt.
 */
package com.xd.intl.account.bean;

import com.xd.intl.account.entity.LoginEntryType;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.common.config.TDSConfig;

/**
 * 账号安全界面一行：登录类型、其授权凭证、是否已绑定以及该类型的绑定配置
 */
public class AccountBindBean {
    private SignInToken token;
    private LoginEntryType loginEntryType;
    private boolean bind;
    private TDSConfig.BindEntriesConfig accountBindConfig;

    public AccountBindBean(SignInToken token, LoginEntryType loginEntryType, boolean bind, TDSConfig.BindEntriesConfig accountBindConfig) {
        this.token = token;
        this.loginEntryType = loginEntryType;
        this.bind = bind;
        this.accountBindConfig = accountBindConfig;
    }

    public SignInToken getToken() {
        return token;
    }

    public LoginEntryType getLoginEntryType() {
        return loginEntryType;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public TDSConfig.BindEntriesConfig getAccountBindConfig() {
        return accountBindConfig;
    }
}
