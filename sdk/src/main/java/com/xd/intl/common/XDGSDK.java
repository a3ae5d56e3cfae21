/*
 * Static entry point for the game: every method forwards its arguments unchanged to the single
 * object returned by AbstractTDS.instance(), so all state lives there and none in this class,
 * including initialization, language and push settings. Callers start with init or initWithConfig,
 * and can check isInitialized before the tracking and reporting calls. Results that are not plain
 * values, such as region info and the init outcome, come back through the callbacks passed in
 * rather than as return values.
 */
package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.base.Lang;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.net.rest.SkynetInitiator;

import java.util.Map;

public class XDGSDK {

    /**
     * Asks the shared instance on each call, so the answer reflects whatever init state that
     * object holds at that moment.
     */
    public static boolean isInitialized() {
        return AbstractTDS.instance().isInitialized();
    }

    /**
     * The region data is handed to the callback instead of being returned, so callers must read it
     * inside the callback.
     */
    public static void getRegionInfo(Callback<XDGRegionInfo> callback) {
        AbstractTDS.instance().getRegionInfo(callback);
    }

    /**
     * Built only from the two SkynetInitiator constants as name, a space, then the code in spaced
     * parentheses, so it never touches the shared instance and works before init.
     */
    public static String getVersionName() {
        // Read from the constants rather than the instance: "6.5.4 ( 6005004 )".
        return SkynetInitiator.SDK_VERSION_NAME + " ( " + SkynetInitiator.SDK_VERSION_CODE + " )";
    }

    /**
     * 设置SDK语言信息
     *
     * @param langType 语言类型
     */
    public static void setLanguage(@Lang.Type int langType) {
        AbstractTDS.instance().setLanguage(langType);
    }

    /**
     * 切换当前登录用户账号的推送服务
     *
     * @param enable true 开启，false 关闭
     */
    public static void setCurrentUserPushServiceEnable(boolean enable) {
        AbstractTDS.instance().setCurrentUserPushServiceEnable(enable);
    }

    /**
     * 获取当前用户的推送服务状态
     *
     * @return true 开启，false 关闭
     */
    public static boolean isCurrentUserPushServiceEnable() {
        return AbstractTDS.instance().isCurrentUserPushServiceEnable();
    }

    /**
     * 初始化SDK
     */
    public static void init(Activity activity, XDGInitCallback callback) {
        AbstractTDS.instance().init(activity, callback);
    }

    /**
     * 用自定义配置初始化SDK
     */
    public static void initWithConfig(Activity activity,
                                      XDConfig config,
                                      XDGInitCallback callback) {
        AbstractTDS.instance().initWithConfig(activity, config, callback);
    }

    /**
     * 玩家进行新手教程
     */
    public static void eventCompletedTutorial() {
        AbstractTDS.instance().eventCompletedTutorial();
    }

    /**
     * 玩家创建角色
     */
    public static void eventCreateRole() {
        AbstractTDS.instance().eventCreateRole();
    }

    /**
     * 设置AF埋点用的Customer Id
     */
    public static void setAFCustomerId(String afCustomerId) {
        AbstractTDS.instance().setAFCustomerId(afCustomerId);
    }

    /**
     * XDSDK初始化后，设置游戏角色信息
     */
    public static void trackRole(String playerId, String playerName, String server, int level) {
        AbstractTDS.instance().trackRole(playerId, playerName, server, level);
    }

    /**
     * XDSDK初始化后，设置成就达成
     */
    public static void trackAchievement() {
        AbstractTDS.instance().trackAchievement();
    }

    /**
     * XDSDK初始化后，设置用户标识
     */
    public static void trackUser(String userId) {
        AbstractTDS.instance().trackUser(userId);
    }

    /**
     * 引导玩家为当前游戏评价
     */
    public static void storeReview() {
        AbstractTDS.instance().storeReview();
    }

    /**
     * Overload without parameters; use the two-argument form to attach a key-value map to the same
     * event name.
     */
    public static void trackEvent(String event) {
        AbstractTDS.instance().trackEvent(event);
    }

    public static void trackEvent(String event, Map<String, Object> params) {
        AbstractTDS.instance().trackEvent(event, params);
    }

    /**
     * 上报统计数据
     */
    public static void report(String serverId, String roleId, String roleName) {
        // Always passes an empty string as the fourth argument of the instance's four-argument
        // report, so callers of this method cannot set that value.
        AbstractTDS.instance().report(serverId, roleId, roleName, "");
    }
}
