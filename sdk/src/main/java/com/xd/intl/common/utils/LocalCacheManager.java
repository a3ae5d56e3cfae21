/*
 * Persists SDK state through SP.getSP under a single name. The server config and the player region
 * info are stored as JSON strings via GsonUtils, next to a push-consent flag and a token update
 * time. Each getter reads the key its setter wrote, so each pair must keep matching keys.
 */
package com.xd.intl.common.utils;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.config.XDGServerConfig;

/**
 * 本地缓存
 *
 */
public class LocalCacheManager {
    /**
     * Store name shared by every key below; renaming it leaves all previously saved values
     * unreachable.
     */
    private static final String SP_KEY_LOCAL_CONFIG = "sp_key_local_config";

    /**
     * 服务端本地配置
     */
    private static final String KEY_LOCAL_CONFIG = "key_local_config";

    /**
     * 玩家区域信息配置
     */
    private static final String KEY_LOCAL_REGION_INFO = "key_local_region_info";

    /**
     * 玩家当前是否同意接收推送服务
     */
    private static final String KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE =
            "key_current_agreed_kr_push_service_enable";

    /**
     * 上次更新token的时间
     */
    private static final String KEY_LAST_UPDATE_TOKEN_TIME = "key_last_update_token_time";


    /**
     * 缓存服务端下发的配置
     *
     * @param config 结构
     */
    public static void saveServerConfig(XDGServerConfig config) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_CONFIG, GsonUtils.obj2Json(config));
    }

    /**
     * 获取本地缓存的服务端配置
     *
     * @return 配置
     */
    public static XDGServerConfig getServerConfigCache() {
        // Passes null on to GsonUtils.json2Obj when no config has been saved yet.
        String text = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_CONFIG, null);
        return GsonUtils.json2Obj(text, XDGServerConfig.class);
    }

    /**
     * 缓存玩家区域信息
     *
     * @param info 信息
     */
    public static void saveRegionInfo(XDGRegionInfo info) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putString(KEY_LOCAL_REGION_INFO, GsonUtils.obj2Json(info));
    }

    /**
     * 获取本地缓存玩家区域信息
     *
     * @return 详情
     */
    public static XDGRegionInfo getRegionInfoCache() {
        // Like the server config, this passes null on to json2Obj when no region info has been
        // saved.
        String text = SP.getSP(SP_KEY_LOCAL_CONFIG).getString(KEY_LOCAL_REGION_INFO, null);
        return GsonUtils.json2Obj(text, XDGRegionInfo.class);
    }


    /**
     * 设置玩家当前是否同意接收推送服务
     *
     * @param enable true enable
     */
    public static void setCurrentAgreementPushServiceEnable(boolean enable) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, enable);
    }

    /**
     * 获取玩家当前是否接收推送服务
     *
     * @return true 同意
     */
    public static boolean isCurrentAgreementPushServiceEnable() {
        // Defaults to true, so a player who never set the flag is treated as having agreed.
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getBoolean(KEY_CURRENT_AGREED_KR_PUSH_SERVICE_ENABLE, true);
    }

    /**
     * 记录token的更新时间
     *
     * @param time 更新时间
     */
    public static void setUpdateTokenTime(long time) {
        SP.getSP(SP_KEY_LOCAL_CONFIG).putLong(KEY_LAST_UPDATE_TOKEN_TIME, time);
    }

    /**
     * 获取本地记录的token更新时间
     *
     * @return 本地记录更新时间
     */
    public static long getLastUpdateTokenTime() {
        // Returns 0L when no time has been recorded yet.
        return SP.getSP(SP_KEY_LOCAL_CONFIG).getLong(KEY_LAST_UPDATE_TOKEN_TIME, 0L);
    }
}
