/*
 * Declares the calls a game-engine bridge makes into the SDK: initialisation with an Activity,
 * event, user and role tracking, push-service switches, language, logging and region settings, and
 * loading UI. Only getRegionInfo and initSDK answer through a BridgeCallback; getDid,
 * getSDKVersionName and the two boolean queries return directly, and every other method returns
 * nothing.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;

/**
 * 游戏引擎桥接的核心服务；结果以 JSON 字符串经 BridgeCallback 返回
 */
public interface XDGCoreService {

    void customerId(String id);

    void disableAgreementUI();

    void eventCompletedTutorial();

    void eventCreateRole();

    String getDid();

    String getSDKVersionName();

    void hideLoading();

    void getRegionInfo(BridgeCallback callback);

    void initSDK(Activity context, BridgeCallback callback);

    boolean isCurrentUserPushServiceEnable();

    boolean isInitialized();

    void loginFailEvent(String channel);

    void loginSuccessEvent();

    void report(String serverId, String roleId, String roleName);

    void setCurrentUserPushServiceEnable(boolean enable);

    void setLanguage(int code);

    void setLogDebuggable(int enable);

    void setTargetCountryOrRegion(String countryOrRegion);

    void showLoading(Activity context);

    void storeReview();

    void trackAchievement();

    void trackEvent(String eventName);

    void trackRole(String playerId, String playerName, String server, int level);

    void trackUser(String userId);

    void updateConfigFileName(String fileName);
}
