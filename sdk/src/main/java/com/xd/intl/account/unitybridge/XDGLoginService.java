/*
 * Engine bridge for the account module: where a type is needed, it is given as an entry's config
 * name string. Every result goes back through BridgeCallback. logout, showUserCenter and
 * accountCancellation take no callback.
 */
package com.xd.intl.account.unitybridge;

import com.tds.common.bridge.BridgeCallback;

/**
 * 账号模块给游戏引擎的桥接服务，结果以 JSON 字符串通过 BridgeCallback 返回
 */
public interface XDGLoginService {

    void accountCancellation();

    void addUserStatusChangeCallback(BridgeCallback callback);

    void bindByType(String loginConfigName, BridgeCallback callback);

    void getFacebookToken(BridgeCallback callback);

    void getUser(BridgeCallback callback);

    void isTokenActiveWithType(String loginConfigName, BridgeCallback callback);

    void login(String loginConfigName, BridgeCallback callback);

    void loginByType(String loginConfigName, BridgeCallback callback);

    void logout();

    void showUserCenter();

    void syncTDSAccount(BridgeCallback callback);

    void updateThirdPlatformTokenWithCallback(BridgeCallback callback);
}
