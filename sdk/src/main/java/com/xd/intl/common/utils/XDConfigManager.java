/*
 * Holds the process-wide SDK configuration behind a lazily built singleton. init either takes a
 * caller-supplied config as is, or parses the environment's JSON asset and only then overlays the
 * cached server config and, for the CN region, a default agreement config. Later server settings
 * are merged in through updateXDConfigByServerConfig, and the getters read the same shared
 * xdConfig.
 */
package com.xd.intl.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfig;

public class XDConfigManager {
    /**
     * Null until init runs, and stays null if the asset JSON cannot be parsed; every getter but
     * getXdConfig dereferences it, so init must succeed first.
     */
    private XDConfig xdConfig;
    public static final String BASE_CN_AGREEMENT_VERSION = "latest";
    public static final String BASE_CN_AGREEMENT_REGION = "DF";

    /**
     * 单例对象
     */
    private volatile static XDConfigManager instance;

    private XDConfigManager() {

    }

    /**
     * 获取XDConfigManager的单例对象
     *
     * @return 单例对象
     */
    public static XDConfigManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized (XDConfigManager.class) {
                if (instance == null) {
                    instance = new XDConfigManager();
                }
            }
        }
        return instance;
    }

    private void loadServerConfigByCache() {
        //读取serverConfig缓存文件，覆盖初始的xdConfig对象
        this.updateXDConfigByServerConfig(LocalCacheManager.getServerConfigCache());

        // CN环境的fallback处理
        if (xdConfig.agreementConfig == null && isRegionTypeCN()) {
            // Reached only for CN when neither the asset JSON nor the cached server config
            // supplied an agreementConfig; the default is marked as not yet uploaded.
            AgreementConfig fallbackConfig = new AgreementConfig();
            fallbackConfig.agreementRegion = BASE_CN_AGREEMENT_REGION;
            fallbackConfig.agreementVersion = BASE_CN_AGREEMENT_VERSION;
            fallbackConfig.agreementUrl = "https://protocol.agreement.example/sdk/merger.html";
            fallbackConfig.isUserAgreementUploaded = false;
            xdConfig.agreementConfig = fallbackConfig;
        }
    }

    /**
     * 获取clientId
     */
    public String getXDClientId() {
        return xdConfig.clientId;
    }

    /**
     * 获取xdConfig对象
     */
    public XDConfig getXdConfig() {
        return xdConfig;
    }

    /**
     * xdk初始化
     */
    public void init(Context context, XDConfig config) {
        if (config != null) {
            xdConfig = config;
        } else {
            // 加载JSON文件到对象中
            String json = FileUtils.getJsonFromAssetsFile(context, EnvHelper.getConfigFileName());
            xdConfig = GsonUtils.json2Obj(json, XDConfig.class);
            // The cache overlay runs only on this asset path and only after parsing succeeded,
            // since the merge and the CN check need a non-null xdConfig.
            if (xdConfig != null) loadServerConfigByCache();
        }
    }

    /**
     * 判断是否是大陆版，region 为 CN 则表示大陆版，否则为海外版
     */
    public boolean isRegionTypeCN() {
        return xdConfig.getRegionType() == RegionType.CN;
    }

    /**
     * 获取国家或地区，若已配置目标国家或地区则返回该值，否则返回serverRegion
     */
    public String getCountryOrRegion() {
        String targetRegion = EnvHelper.getTargetCountryOrRegion();
        // Example: with no target region set and serverRegion "US", this returns "US"; any
        // non-empty target wins.
        return TextUtils.isEmpty(targetRegion) ? xdConfig.serverRegion : targetRegion;
    }

    /**
     * 获取地域类型，注意不是环境判定
     */
    public RegionType getRegionType() {
        return xdConfig.getRegionType();
    }

    /**
     * 根据serverConfig更新xdConfig对象
     */
    public void updateXDConfigByServerConfig(XDGServerConfig config) {
        if (config != null) {
            TDSConfig configs = config.getConfigs();
            if (configs != null && xdConfig != null) {
                // appId and serverRegion are overwritten even with null, while the URLs below
                // replace current values only when non-empty, so missing ones keep the asset
                // values.
                xdConfig.appId = configs.appId;
                xdConfig.serverRegion = configs.region;
                if (!TextUtils.isEmpty(configs.reportUrl)) {
                    xdConfig.reportUrl = configs.reportUrl;
                }

                if (!TextUtils.isEmpty(configs.logoutUrl)) {
                    xdConfig.logoutUrl = configs.logoutUrl;
                }

                if (!TextUtils.isEmpty(configs.webPayUrl)) {
                    xdConfig.webPayUrl = configs.webPayUrl;
                }

                // These are copied as given, so a null here clears what the asset JSON set and can
                // let the CN agreement fallback apply.
                xdConfig.bindEntryList = configs.bindEntryList;
                xdConfig.bindEntriesConfig = configs.bindEntriesConfig;
                xdConfig.agreementConfig = configs.agreementConfig;
            }
        }
    }
}
