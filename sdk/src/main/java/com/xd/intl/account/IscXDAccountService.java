/*
 * Entry point of the account module, registered under the service name XDAccount. init sets up the
 * global account and authorization components first, then hands the Activity to XDGAccount, which
 * shows every account screen on it.
 */
package com.xd.intl.account;

import android.app.Activity;

import com.tds.common.isc.IscServiceManager;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.impl.TDSXDGAuthorizationComponent;

/**
 * 账号模块的 ISC 入口：XDCommonCore 在 AndroidManifest 开启账号模块时按名字注册并调用 init
 */
@IscServiceManager.Service("XDAccount")
public class IscXDAccountService {

    public static void init(Activity activity) {
        TDSGlobalAccountComponent.INSTANCE.init();
        TDSXDGAuthorizationComponent.INSTANCE.init();
        XDGAccount.init(activity);
    }
}
