/*
 * Drives SDK startup and serves the common entry points once it has run. internalInit loads the
 * config and, for overseas regions, picks a networking setup and fetches the server config. Then
 * checkAgreement either shows the agreement dialog or goes straight on to
 * initAfterAgreementAgreed. That step registers device-info networking if needed, seeds region
 * info, and boots TapSDK, the tracker and any modules enabled in the manifest. It then sets the
 * initialized flag, reports success, and does follow-up work: a config refetch for CN, or an IP
 * region lookup for overseas, then an agreement upload. The weakly held activity and the config
 * snapshot are shared with later calls such as report and storeReview.
 */
package com.xd.intl.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.bootstrap.TapBootstrap;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.skynet.Skynet;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.xd.intl.common.base.AbstractSubscriber;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.CallbackStub;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementCheckResult;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;
import com.xd.intl.common.firebase.FirebaseConfigManager;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.rest.ApiHelper;
import com.xd.intl.common.net.rest.SkynetInitiator;
import com.xd.intl.common.net.service.IpApiService;
import com.xd.intl.common.net.service.TDSGlobalCoreService;
import com.xd.intl.common.tracker.XDGTrackerManager;
import com.xd.intl.common.tracker.aliyun.AgreementLogger;
import com.xd.intl.common.tracker.aliyun.CloudLogHelper;
import com.xd.intl.common.ui.AgreementDialogFragment;
import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.AgreementUtils;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.DeviceUtils;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.GUIDHelper;
import com.xd.intl.common.utils.GoogleAdsIdUtils;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.HttpUtils;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.LocationUtil;
import com.xd.intl.common.utils.NetworkStatusHelper;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.TapInitHelper;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.ReportDialogFragment;
import com.xd.intl.common.widget.TDSToastManager;
import com.xd.intl.common.widget.WebViewDialogFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * State lives in three fields: the init flag, the activity weak reference and the config snapshot.
 * report reads mXdConfig, which only internalInit assigns, so internalInit must have run before
 * report is called.
 */
class XDCommonCore extends AbstractTDS {

    /**
     * Module identifiers passed to isModuleLoaded. Each one maps to its own manifest meta-data
     * key, and any other string is treated as not loaded.
     */
    private static final String MODULE_ACCOUNT = "xd_module_account";
    private static final String MODULE_PAYMENT = "xd_module_payment";
    private static final String MODULE_THIRD_TRACK = "xd_module_third_track";

    private static final String MODULE_THIRD_LOGIN = "xd_module_third_login";
    /**
     * Set to true only in initAfterAgreementAgreed and never reset. internalInit uses it to reject
     * a second run. Being volatile, a write on the main thread is visible to isInitialized callers
     * on other threads.
     */
    private volatile boolean initialized = false;
    /**
     * A weak reference, so the SDK does not keep the activity alive. Any get() may return null
     * once the activity has been collected.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Snapshot taken from XDConfigManager right after its init in internalInit. It is null before
     * that and after a failed config load.
     */
    private XDConfig mXdConfig;

    public XDCommonCore() {
    }

    /**
     * 检查 用户协议（包括政策）
     */
    private void checkAgreement(XDGInitCallback callback) {
        // The result carries needShow, which decides whether the dialog appears, and firstCheck,
        // which is passed through to the dialog.
        AgreementCheckResult result = AgreementUtils.checkAgreementStatus();
        if (result.needShow) {
            AgreementConfig config = XDConfigManager.getInstance().getXdConfig().agreementConfig;
            String region = config.agreementRegion;
            // Privacy type used only for the agreement log events: 1 by default, 2 for region
            // "KR", 3 for "US". For example, region "JP" or a null region stays at 1.
            int tempPrivacyType = 1;
            if ("KR".equals(region)) {
                tempPrivacyType = 2;
            } else if ("US".equals(region)) {
                tempPrivacyType = 3;
            }
            // The anonymous callback below can capture only effectively final locals, and
            // tempPrivacyType is reassigned, so it is copied into a final variable.
            final int privacyType = tempPrivacyType;
            // On this path, initialization continues only from onAgree. Until the user agrees, the
            // init callback is not invoked and initialized stays false.
            AgreementDialogFragment.newInstance(result.firstCheck, config, new AgreementDialogFragment.AgreementCallback() {
                @Override
                public void onAgree() {
                    AgreementLogger.getInstance().loginAgreePrivacy(privacyType);

                    // Saves the manager's current agreement config as the accepted one before init
                    // continues. Later reads of the saved agreement config, such as the one in
                    // uploadAgreementConfirm, then find it.
                    AgreementUtils.updateSavedCurrentAgreementVersion(XDConfigManager.getInstance()
                            .getXdConfig().agreementConfig);

                    initAfterAgreementAgreed(callback);
                }
            }).show(mWeakRefActivity.get().getFragmentManager(), "AgreementDialogFragment");

            // The ask event is logged as soon as the dialog is shown, before any user response.
            AgreementLogger.getInstance().loginAskPrivacy(privacyType);

        } else {
            // No dialog is needed, so the rest of initialization runs synchronously inside this
            // call.
            initAfterAgreementAgreed(callback);
        }
    }

    /**
     * 获取（通过 config 请求）得到服务端配置， 转化从服务端得到的配置数据
     */
    private void convertServerConfig(XDGServerConfig serverConfig, XDGError tdsServerError) {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("fetchServiceConfigData.serverConfig:" + serverConfig + ", tdsServerError: " + tdsServerError);
        }

        // Hides the loading indicator that internalInit shows on the overseas path. It runs before
        // the error check, so both success and failure dismiss it.
        TDSToastManager.instance().dismiss();

        // On failure nothing is cached and the manager keeps its previous config. The caller's
        // callback still receives the raw result and error pair.
        if (serverConfig == null || tdsServerError != null) {
            return;
        }
        // The server config is cached locally first and then merged into the manager's config.
        LocalCacheManager.saveServerConfig(serverConfig);

        XDConfigManager.getInstance().updateXDConfigByServerConfig(serverConfig);
    }

    /**
     * 从服务端获取配置数据
     */
    private void fetchServiceConfigData(final Callback<XDGServerConfig> callback) {
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("fetchServiceConfigData ----->");
        }

        TDSGlobalCoreService tdsCoreService;
        // Read from the snapshot, so this reflects the config as it was at init time.
        AgreementConfig agreementConfig = mXdConfig.agreementConfig;
        // Overseas users without a signed agreement are served by a service registered without
        // device info. The client id, language and target region go into the request itself. This
        // matches the internalInit branch that calls ApiHelper.initNoDeviceInfoRetrofit. CN users
        // and signed overseas users fall through to the "tds" service below.
        if (!XDConfigManager.getInstance().isRegionTypeCN()) {
            // 海外， 无设备信息
            if (agreementConfig == null || !AgreementUtils.isGlobalAgreementSigned(agreementConfig.agreementRegion)) {
                tdsCoreService = Skynet.getService(
                        "xd-cn_retrofit_without_device_info", TDSGlobalCoreService.class);
                // The request runs on a new thread, and its result is delivered on the main
                // thread, where the UI work in convertServerConfig happens.
                tdsCoreService.fetchConfigWithoutCommonParams(mXdConfig.clientId, Res.INSTANCE.getLang(),
                        EnvHelper.getTargetCountryOrRegion())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractSubscriber<>(new CallbackStub<XDGServerConfig>() {
                            // Adds nothing beyond the base onStart.
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onCallback(XDGServerConfig serverConfig, XDGError tdsServerError) {
                                // convertServerConfig runs before the caller's callback, so on
                                // success the caller already sees the updated manager config.
                                convertServerConfig(serverConfig, tdsServerError);

                                if (callback != null) {
                                    callback.onCallback(serverConfig, tdsServerError);
                                }
                            }

                        }));
                // Ends this branch so the "tds" request below is not sent as well.
                return;
            }
        }

        // 国内，或海外已签协议
        tdsCoreService = Skynet.getService("tds", TDSGlobalCoreService.class);
        // Same threading and callback order as the branch above, against the "tds" service.
        tdsCoreService.fetchTDSCoreConfig().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new CallbackStub<XDGServerConfig>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCallback(XDGServerConfig serverConfig, XDGError tdsServerError) {
                        convertServerConfig(serverConfig, tdsServerError);

                        if (callback != null) {
                            callback.onCallback(serverConfig, tdsServerError);
                        }
                    }

                }));
    }

    /**
     * 同意协议之后(包括政策)的一些初始化工作
     */
    private void initAfterAgreementAgreed(XDGInitCallback callback) {
        // Registers device-info networking only when SkynetInitiator reports it is not registered
        // yet. This covers CN users and overseas users who have just agreed for the first time.
        if (!SkynetInitiator.getInstance().isRetrofitWithDeviceInfoRegistered) {
            initSkynetWithDeviceInfo();
        }

        // Seeds the session region from the device's local location. On the overseas path, the IP
        // lookup below may replace it later.
        CurrentSessionDataManager.getInstance().
                setCurrentRegionInfo(LocationUtil.getLocalLocationParam(mWeakRefActivity.get()));
        // initOtherComponent returns early if the activity is gone, yet initialization is still
        // marked complete below.
        initOtherComponent();

        // Success is reported before the follow-up network work, so the caller hears true even if
        // the later config fetch, IP lookup or upload fails.
        initialized = true;
        if (callback != null) {
            callback.initCallback(true, "");
        }

        TDSToastManager.instance().dismiss();

        // CN fetches the server config only after consent. Overseas fetched it in internalInit
        // before the agreement check.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 国内
            Callback<XDGServerConfig> fetchConfigCallback = new Callback<XDGServerConfig>() {
                @Override
                public void onCallback(XDGServerConfig serverConfig, XDGError tdsServerError) {
                    // The saved agreement is touched only when the fetch succeeded and the
                    // response has both configs and an agreement config.
                    if (serverConfig != null && tdsServerError == null) {
                        TDSConfig tdsConfig = serverConfig.getConfigs();
                        if (tdsConfig != null) {
                            AgreementConfig serverAgreementConfig = tdsConfig.agreementConfig;

                            if (EnvHelper.isLogDebuggable()) {
                                TDSLogger.d("convertServerConfig -> serverAgreementConfig: "
                                        + (serverAgreementConfig != null ? serverAgreementConfig.toString() : "null"));
                            }

                            if (serverAgreementConfig != null) {
                                AgreementConfig savedAgreementConfig
                                        = AgreementUtils.getCurrentSavedAgreementConfig("DF");
                                if (EnvHelper.isLogDebuggable()) {
                                    TDSLogger.d("convertServerConfig -> savedAgreementConfig: "
                                            + (savedAgreementConfig != null ? savedAgreementConfig.toString() : "null"));
                                }
                                // A saved "DF" agreement whose version is the string "latest" is
                                // replaced by the server's agreement config. Any other saved
                                // version, or no saved config at all, is left as is.
                                if (savedAgreementConfig != null && "latest".equals(savedAgreementConfig.agreementVersion)) {
                                    AgreementUtils.updateSavedCurrentAgreementVersion(serverAgreementConfig);
                                }
                            }
                        }
                    }

                    // Runs whether or not the fetch succeeded. It comes after the update above, so
                    // the upload uses the server's version when a replacement happened.
                    uploadAgreementConfirm("DF");
                }
            };

            fetchServiceConfigData(fetchConfigCallback);
        } else {
            // 海外
            requestIpInterface4RegionInfo(new Callback<XDGRegionInfo>() {
                @Override
                public void onCallback(XDGRegionInfo regionInfo, XDGError error) {
                    if (regionInfo != null && error == null) {
                        CurrentSessionDataManager.getInstance().setCurrentRegionInfo(regionInfo);

                    } else {
                        XDGRegionInfo regionInfoCache = LocalCacheManager.getRegionInfoCache();
                        if (regionInfoCache != null) {
                            CurrentSessionDataManager.getInstance().setCurrentRegionInfo(regionInfoCache);
                        }
                    }
                }
            });

            // Read from the manager, so it includes any agreement changes merged from the server
            // config.
            AgreementConfig xdConfigAgreement = XDConfigManager.getInstance().getXdConfig().agreementConfig;

            // Without an agreement config there is no region to upload for, so the upload is
            // skipped.
            if (xdConfigAgreement != null) {
                uploadAgreementConfirm(xdConfigAgreement.agreementRegion);
            }
        }
    }

    /**
     * 初始化其他组件（tap,account,pay...）
     */
    private void initOtherComponent() {
        // If the activity has been collected, TapSDK, the tracker, the modules and the cloud log
        // properties are all skipped.
        Activity activity = mWeakRefActivity.get();
        if (activity == null) {
            return;
        }
        // Any Throwable in the Tap block is only logged, for example a null tapDBConfig or missing
        // Tap classes. Tracker and module setup still run.
        try {
            if (mXdConfig.tapSdkConfig != null) {
                String channel = mXdConfig.tapSdkConfig.tapDBConfig.channel;
                // A null or empty channel is normalized to an empty string before it goes into
                // TapDBConfig.
                if (TextUtils.isEmpty(channel)) {
                    channel = "";
                }
                TapDBConfig tapDBConfig = new TapDBConfig();
                tapDBConfig.setGameVersion(mXdConfig.tapSdkConfig.tapDBConfig.gameVersion);
                tapDBConfig.setEnable(mXdConfig.tapSdkConfig.tapDBConfig.enable);
                tapDBConfig.setChannel(channel);

                // 0: 国内, 1: 海外
                int regionType = XDConfigManager.getInstance().isRegionTypeCN() ? 0 : 1;

                TapConfig tapConfig = new TapConfig.Builder().
                        withAppContext(activity).
                        withRegionType(regionType)
                        .withClientId(mXdConfig.tapSdkConfig.clientId)
                        .withClientToken(mXdConfig.tapSdkConfig.clientToken)
                        .withServerUrl(mXdConfig.tapSdkConfig.serverUrl)
                        .withTapDBConfig(tapDBConfig).build();
                // A NoClassDefFoundError, raised when the bootstrap classes are not on the
                // classpath, falls back to TapInitHelper with the same TapConfig.
                try {
                    TapBootstrap.init(activity, tapConfig);
                } catch (NoClassDefFoundError error) {
                    TapInitHelper.initTapSDKOther(activity, tapConfig);
                }
            }
        } catch (Throwable t) {
            TDSLogger.w(t.getMessage());
        }

        // Runs whether or not the Tap initialization succeeded.
        XDGTrackerManager.getInstance().init();

        //只有 AndroidManifest 的 meta-data 中配置了这个模块（boolean 为 true），才自动加载
        if (isModuleLoaded(activity, MODULE_ACCOUNT)) {
            // Each module is loaded by class name, registered with IscServiceManager, then
            // initialized by calling "init" with the activity through its service name. A missing
            // class or an Isc failure is logged, and the remaining modules are still tried.
            try {
                IscServiceManager.register(Class.forName("com.xd.intl.account.IscXDAccountService"));
                IscServiceManager.service("XDAccount").method("init").call(activity);
                TDSLogger.i("init account module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init account module failed: " + e.getMessage());
            }
        }
        //只有 AndroidManifest 的 meta-data 中配置了这个模块（boolean 为 true），才自动加载
        if (isModuleLoaded(activity, MODULE_PAYMENT)) {
            // Same register-then-init sequence as the account module, for the payment service.
            try {
                IscServiceManager.register(Class.forName("com.xd.intl.payment.IscXDPaymentService"));
                IscServiceManager.service("XDPayment").method("init").call(activity);
                TDSLogger.i("init payment module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init payment module failed: " + e.getMessage());
            }
        }
        //只有 AndroidManifest 的 meta-data 中配置了这个模块（boolean 为 true），才自动加载
        if (isModuleLoaded(activity, MODULE_THIRD_LOGIN)) {
            // Same sequence, for the third-login service.
            try {
                IscServiceManager.register(Class.forName("com.xd.third.login.isc.IscThirdLoginService"));
                IscServiceManager.service("XDThirdLogin").method("init").call(activity);
                TDSLogger.i("init third-login module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-login module failed: " + e.getMessage());
            }
        }

        //只有 AndroidManifest 的 meta-data 中配置了这个模块（boolean 为 true），才自动加载
        if (isModuleLoaded(activity, MODULE_THIRD_TRACK)) {
            // Same sequence, for the third-track service.
            try {
                IscServiceManager.register(Class.forName("com.xd.thrid.track.isc.IscThirdTrackService"));
                IscServiceManager.service("XDThirdTrack").method("init").call(activity);
                TDSLogger.i("init third-track module success");
            } catch (ClassNotFoundException | IscException e) {
                e.printStackTrace();
                TDSLogger.w("init third-track module failed: " + e.getMessage());
            }
        }
        // initImmutableProperties is also called in internalInit when the agreement was already
        // signed. For a first-time agreement, this call is the first one, made after consent.
        initTrackerManager();
        CloudLogHelper.initImmutableProperties();
    }

    /**
     * 初始化SKynet， 设备信息相关的Retrofit
     */
    private void initSkynetWithDeviceInfo() {
        // Starts the advertising-id fetch on an io thread. The subscriber discards both the result
        // and the error.
        GoogleAdsIdUtils.fetchGoogleAdsIdAsync(mWeakRefActivity.get()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractSubscriber<>(new Callback<String>() {
                    @Override
                    public void onCallback(String result, XDGError error) {
                        // result is not used
                    }
                }));
        // The Tap section is optional; without it the channel is empty, as in CloudLogHelper.
        ApiHelper.initSkynet(mWeakRefActivity.get().getApplicationContext(),
                mXdConfig.clientId,
                mXdConfig.tapSdkConfig != null ? mXdConfig.tapSdkConfig.tapDBConfig.channel : ""
        );
    }

    /**
     * Registers the network tracker. If tapSdkConfig is null, the exception from reading it is
     * caught and logged, and no tracker is registered.
     */
    private void initTrackerManager() {
        try {
            // The network tracker is registered only for overseas regions.
            if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                // The Tap client id and token serve as the tracker's access key pair. Project and
                // log store names are fixed here, and the SDK version fields come from
                // SkynetInitiator.
                TdsTrackerConfig tdsTrackerConfig = new TdsTrackerConfig.Builder()
                        .withTrackerType(2)
                        .withAccessKeyId(mXdConfig.tapSdkConfig.clientId)
                        .withAccessKeySecret(mXdConfig.tapSdkConfig.clientToken)
                        .withEndPoint(TapInitHelper.TRACKER_ENDPOINT_IO)
                        .withProjectName("tds")
                        .withLogStore("sdk-network")
                        .withSdkVersion(SkynetInitiator.SDK_VERSION_CODE)
                        .withSdkVersionName(SkynetInitiator.SDK_VERSION_NAME)
                        .build(LifeUtil.getApp().getApplicationContext());
                TdsTrackerManager.registerTracker(
                        tdsTrackerConfig);
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
        }
    }

    /**
     * 初始化
     */
    private void internalInit(Activity activity, XDConfig xdConfig, XDGInitCallback callback) {

        // A repeat call fails through the callback and leaves all state untouched. The flag is set
        // only after agreement, so a call made while the agreement dialog is still pending is not
        // rejected here.
        if (initialized) {
            if (callback != null) {
                callback.initCallback(false, "sdk has been initialized. ");
            }
            return;
        }

        // The weak reference is replaced only when none exists or it points to a different
        // activity.
        if (mWeakRefActivity == null || mWeakRefActivity.get() != activity) {
            mWeakRefActivity = new WeakReference<>(activity);
        }

        // Runs first because later steps, such as initTrackerManager and getRegionInfo, use
        // LifeUtil.getApp().
        LifeUtil.init(activity);
        //  读取配置
        XDConfigManager.getInstance().init(activity, xdConfig);
        // The config is taken from the manager rather than the xdConfig argument, which is null
        // when entering through init().
        mXdConfig = XDConfigManager.getInstance().getXdConfig();

        // A missing config or an empty clientId aborts before any GUID, user store or cloud log
        // setup. initialized stays false, so init can be called again.
        if (mXdConfig == null || TextUtils.isEmpty(mXdConfig.clientId)) {
            if (callback != null) {
                callback.initCallback(false, "transform local config file: XDConfig.json error, please check!");
            }
            return;
        }

        // The GUID helper is keyed by the client id, which the check above guarantees is
        // non-empty.
        GUIDHelper.INSTANCE.init(activity.getApplicationContext(), mXdConfig.clientId);
        GlobalUserStore.INSTANCE.init();

        CloudLogHelper.init(activity);
        AgreementConfig agreementConfig;
        // CN asks for agreement first and fetches the server config after consent. Overseas
        // fetches the config first and then checks the agreement.
        if (XDConfigManager.getInstance().isRegionTypeCN()) {
            // 国内
            if (AgreementUtils.isCNAgreementSigned()) {
                // Immutable cloud log properties are set now only if the CN agreement is already
                // signed. Otherwise initOtherComponent sets them after consent.
                CloudLogHelper.initImmutableProperties();
            }

            checkAgreement(callback);
        } else {
            // 国际
            agreementConfig = mXdConfig.agreementConfig;

            // A signed overseas agreement gets device-info networking right away. Otherwise only
            // the networking without device info is set up until consent.
            if (agreementConfig != null && AgreementUtils.isGlobalAgreementSigned(agreementConfig.agreementRegion)) {
                CloudLogHelper.initImmutableProperties();
                initSkynetWithDeviceInfo();
            } else {
                ApiHelper.initNoDeviceInfoRetrofit();
            }

            // The loading indicator is dismissed both in convertServerConfig and in the callback
            // below.
            TDSToastManager.instance().showLoading(mWeakRefActivity.get());
            // The fetch outcome is ignored here. The agreement check proceeds even if the fetch
            // failed, using whatever config the manager already holds.
            Callback<XDGServerConfig> fetchConfigCallback = new Callback<XDGServerConfig>() {
                @Override
                public void onCallback(XDGServerConfig serverConfig, XDGError tdsServerError) {
                    TDSToastManager.instance().dismiss();

                    checkAgreement(callback);
                }
            };

            fetchServiceConfigData(fetchConfigCallback);
        }
    }

    /**
     * 判断模块是否在 AndroidManifest 的 meta-data 中开启, 默认是关闭状态
     */
    private boolean isModuleLoaded(Activity activity, String module) {
        // Maps a module id to its manifest meta-data key. An unknown id returns false without
        // reading the manifest.
        String key = "";
        if (MODULE_ACCOUNT.equals(module)) {
            key = "com.xd.intl.account.loader";
        } else if (MODULE_PAYMENT.equals(module)) {
            key = "com.xd.intl.payment.loader";
        } else if (MODULE_THIRD_LOGIN.equals(module)) {
            key = "com.xd.third.login.loader";
        } else if (MODULE_THIRD_TRACK.equals(module)) {
            key = "com.xd.third.track.loader";
        } else {
            return false;
        }
        try {
            // A missing key makes Bundle.getBoolean return false. If the app has no meta-data at
            // all, metaData is null, and the resulting exception is caught and turned into false.
            Bundle metaData = activity.getApplication().getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData.getBoolean(key);
        } catch (Exception e) {
            TDSLogger.w("isModuleLoaded error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 请求海外的IP地址的相关地区信息
     */
    private void requestIpInterface4RegionInfo(final Callback<XDGRegionInfo> callback) {
        // The "xdg_auto_ip" service is fetched from Skynet, and its request runs on an io thread
        // with the result delivered on the main thread.
        IpApiService apiService = Skynet.getService("xdg_auto_ip", IpApiService.class);

        apiService.getAreaInformation().
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new AbstractSubscriber<>(new CallbackStub<String>() {
                    @Override
                    public void onCallback(String regionInfoJson, XDGError error) {
                        // On success the result is tagged with locationInfoType "ip", cached, and
                        // passed on with a null error. An empty body, an error or unparsable JSON
                        // yields (null, error), and the error can itself be null when the body was
                        // empty.
                        if (!TextUtils.isEmpty(regionInfoJson) && error == null) {
                            XDGRegionInfo regionInfo = GsonUtils.json2Obj(regionInfoJson, XDGRegionInfo.class);
                            if (regionInfo != null) {
                                regionInfo.locationInfoType = "ip";
                                LocalCacheManager.saveRegionInfo(regionInfo);
                                callback.onCallback(regionInfo, null);
                                return;
                            }
                        }
                        callback.onCallback(null, error);
                    }
                }));
    }

    // 将 SDK 语言值映射为 TapSDK 的语言值
    private void setupTapSDKLanguage(int language) {
        // Maps the SDK language id to TapSDK's value. For example, Lang.EN becomes 2 and Lang.ID
        // becomes 7, and a language not listed stays 0.
        int tapLanguage = 0;
        if (language == Lang.ZH_CN) {
            tapLanguage = 1;
        } else if (language == Lang.ZH_TW) {
            tapLanguage = 3;
        } else if (language == Lang.EN) {
            tapLanguage = 2;
        } else if (language == Lang.JP) {
            tapLanguage = 4;
        } else if (language == Lang.KR) {
            tapLanguage = 5;
        } else if (language == Lang.TH) {
            tapLanguage = 6;
        } else if (language == Lang.ID) {
            tapLanguage = 7;
        }

        // Catching Throwable means a missing TapSDK localize class cannot break setLanguage. Res
        // has already been updated by then.
        try {
            LocalizeManager.changeGameSelectedLanguage(tapLanguage);
        } catch (Throwable t) {
            t.printStackTrace();
            TDSLogger.w("setupTapSDKLanguage error: " + t.getMessage());
        }
    }

    /**
     * 上传协议政策确认接口
     * @param region 协议国家/地区信息（本地缓存存在且尚未上传时，才会上传）
     */
    private void uploadAgreementConfirm(String region) {
        // Nothing is sent when no agreement is saved for the region or when the saved one is
        // already flagged as uploaded.
        AgreementConfig currentSavedAgreementConfig = AgreementUtils.getCurrentSavedAgreementConfig(region);
        if (currentSavedAgreementConfig == null || currentSavedAgreementConfig.isUserAgreementUploaded) {
            return;
        }

        // The request carries the client id, the guest unique id, and the saved region and
        // version.
        Skynet.getService("tds", TDSGlobalCoreService.class).
                uploadAgreementConfirm(new AgreementConfirmParam(XDConfigManager.getInstance().getXDClientId(),
                        CurrentSessionDataManager.getInstance().getGuestUniqueID(),
                        currentSavedAgreementConfig.agreementRegion,
                        currentSavedAgreementConfig.agreementVersion)).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new AbstractSubscriber<>(new CallbackStub<AgreementConfirmResult>() {
                    @Override
                    public void onCallback(AgreementConfirmResult result, XDGError error) {
                        TDSLogger.i("uploadAgreementConfirm result: "
                                + (result != null ? result.toString() : "null")
                                + ", errorMsg: " + (error != null ? error.getDetailDebugMsg() : ""));
                        // On success, the manager's current agreementConfig is flagged as uploaded
                        // and re-saved, so the saved copy carries isUserAgreementUploaded.
                        if (result != null && error == null) {
                            AgreementConfig localConfig = XDConfigManager.getInstance().getXdConfig().agreementConfig;
                            localConfig.isUserAgreementUploaded = true;
                            AgreementUtils.updateSavedCurrentAgreementVersion(localConfig);
                        }
                    }
                }));
    }

    @Override
    public void eventCompletedTutorial() {
        // Tracking calls such as this one delegate directly to XDGTrackerManager, with no init
        // check of their own.
        XDGTrackerManager.getInstance().eventCompletedTutorial();
    }
    @Override
    public void eventCreateRole() {
        XDGTrackerManager.getInstance().eventCreateRole();
    }


    @Override
    public void getRegionInfo(final Callback<XDGRegionInfo> callback) {
        // Online, the IP lookup comes first, then the cache, then the device location. Offline,
        // the cache comes first, then the device location. In every branch the callback gets a
        // non-null-error-free result with a null error, and callback must be non-null.
        if (NetworkStatusHelper.isNetworkAvailable(LifeUtil.getApp())) {
            requestIpInterface4RegionInfo(new Callback<XDGRegionInfo>() {
                @Override
                public void onCallback(XDGRegionInfo regionInfo, XDGError error) {
                    if (regionInfo != null && error == null) {
                        callback.onCallback(regionInfo, null);
                    } else {
                        XDGRegionInfo regionInfoCache = LocalCacheManager.getRegionInfoCache();
                        if (regionInfoCache != null) {
                            callback.onCallback(regionInfoCache, null);
                        } else {
                            callback.onCallback(LocationUtil.getLocalLocationParam(LifeUtil.getApp()), null);
                        }
                    }
                }
            });
        } else {
            XDGRegionInfo regionInfoCache = LocalCacheManager.getRegionInfoCache();
            if (regionInfoCache != null) {
                callback.onCallback(regionInfoCache, null);
            } else {
                callback.onCallback(LocationUtil.getLocalLocationParam(LifeUtil.getApp()), null);
            }
        }
    }

    @Override
    public void init(Activity activity, XDGInitCallback callback) {
        // Passing null makes internalInit take the config from XDConfigManager's own loading.
        internalInit(activity, null, callback);
    }

    @Override
    public void initWithConfig(Activity activity, XDConfig xdConfig, XDGInitCallback callback) {
        // Same path as init, except the caller's config is handed to XDConfigManager.init.
        internalInit(activity, xdConfig, callback);
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        // The uid stays empty when there is no current user or reading the user throws. An empty
        // uid returns false without asking Firebase.
        String uid = "";
        try {
            XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (xdgUser != null) {
                uid = String.valueOf(xdgUser.getId());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(uid) && FirebaseConfigManager.getInstance().isFirebaseMessageEnabled(uid);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void report(String serverId, String roleId, String roleName, String userId) {
        Uri reportUri = null;
        try {
            // Any exception while parsing leaves reportUri null, and the method then logs and
            // returns without opening anything.
            reportUri = Uri.parse(mXdConfig.reportUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reportUri == null) {
            TDSLogger.e("open report error , can't transform report url");
            return;
        }

        // The configured URL's query parameter names act as a whitelist for the map built below.
        // For example, with a reportUrl of "...?client_id=&role_id=", only client_id and role_id
        // survive the filter.
        Set<String> queryParameterNames = reportUri.getQueryParameterNames();
        Map<String, String> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(mXdConfig.clientId)) {
            paramsMap.put("client_id", mXdConfig.clientId);
        }
        if (!TextUtils.isEmpty(serverId)) {
            paramsMap.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            paramsMap.put("role_id", roleId);
        }
        if (!TextUtils.isEmpty(roleName)) {
            paramsMap.put("role_name", roleName);
        }

        String region = XDConfigManager.getInstance().getCountryOrRegion();
        if (!TextUtils.isEmpty(region)) {
            paramsMap.put("region", region);
        }
        // The access_token parameter is filled from the token's kid.
        if (GlobalUserStore.INSTANCE.getCurrentAccessToken() != null) {
            XDAccessToken accessToken = GlobalUserStore.INSTANCE.getCurrentAccessToken();
            if (accessToken != null) {
                paramsMap.put("access_token", accessToken.getKid());
            }
        }

        // A logged-in user's id takes precedence over the userId argument.
        if (GlobalUserStore.INSTANCE.getCurrentXDUser() != null) {
            paramsMap.put("user_id", String.valueOf(GlobalUserStore.INSTANCE.getCurrentXDUser().getId()));
        } else {
            paramsMap.put("user_id", userId);
        }
        paramsMap.put("sdk_ver", SkynetInitiator.SDK_VERSION_NAME);
        paramsMap.put("sdk_lang", Lang.langToSimpleLocal(Res.INSTANCE.getLang()));

        paramsMap.put("app_ver", "");
        paramsMap.put("app_ver_code", "");
        // Device fields are read at call time; res needs the activity reference.
        paramsMap.put("res", DeviceUtils.getScreenResolution(mWeakRefActivity.get()));
        paramsMap.put("cpu", DeviceUtils.getCpuInfo());
        paramsMap.put("mem", DeviceUtils.getTotalRAM());
        paramsMap.put("pt", "Android");
        paramsMap.put("os", DeviceUtils.getOSVersion());
        paramsMap.put("brand", DeviceUtils.getDeviceName());
        paramsMap.put("mod", Build.MODEL);

        // A null or empty gameName is sent as an empty string.
        String gameName = "";
        if (!TextUtils.isEmpty(mXdConfig.gameName)) {
            gameName = mXdConfig.gameName;
        }
        paramsMap.put("game_name", gameName);

        // 去除不匹配
        Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
        // Entries are removed through the iterator, because removing through the map while
        // iterating would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            if (!queryParameterNames.contains(iterator.next().getKey())) {
                iterator.remove();
            }
        }

        // The base keeps only the scheme, authority and path, so the configured query values and
        // fragment are dropped and replaced by the filtered map.
        Uri reportBaseUri = new Uri.Builder().scheme(reportUri.getScheme()).
                authority(reportUri.getAuthority()).path(reportUri.getPath()).build();
        final Uri reportUrlFinal = HttpUtils.buildUri(reportBaseUri, paramsMap);
        // 不输出带 access_token 的完整地址和参数值
        TDSLogger.i("reportUrl:" + reportBaseUri.toString());
        // Only parameter names are logged, never their values.
        TDSLogger.i("paramsMap:" + paramsMap.keySet().toString());

        // The dialog title comes from the "tds_custom_service" string resource, and the fragment
        // is shown under the WebViewDialogFragment tag.
        ReportDialogFragment.newInstance(
                Res.getStringValue(mWeakRefActivity.get(), "tds_custom_service"), reportUrlFinal.toString())
                .show(mWeakRefActivity.get().getFragmentManager(), WebViewDialogFragment.TAG);
    }

    @Override
    public void setAFCustomerId(String id) {
        XDGTrackerManager.getInstance().setAFCustomerId(id);
    }

    @Override
    public void setCurrentUserPushServiceEnable(boolean enable) {
        // The uid is derived as in isCurrentUserPushServiceEnable. With no current user the call
        // does nothing.
        String uid = "";
        try {
            XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (xdgUser != null) {
                uid = String.valueOf(xdgUser.getId());
            }
        } catch (Exception e) {
            TDSLogger.e(e.getMessage());
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(uid)) {
            FirebaseConfigManager.getInstance().enableFirebaseMessage(uid, enable);
        }
    }

    @Override
    public void setLanguage(int language) {
        // Res is switched first, then the same language id is mapped for TapSDK.
        Res.INSTANCE.init(language);
        setupTapSDKLanguage(language);
    }

    @Override
    public void storeReview() {
        // Returns when the held activity is no longer alive, for instance after it has been
        // collected.
        if (ActivityUtils.isActivityNotAlive(mWeakRefActivity.get())) {
            return;
        }
        try {
            // First tries the store app by restricting the intent to its package. If that throws,
            // for example when no store app is installed, it opens the web store page instead, and
            // if that also fails it only logs.
            Uri uri = Uri.parse("market://details?id=" + mWeakRefActivity.get().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            mWeakRefActivity.get().startActivity(intent);
        } catch (Exception | Error e) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + mWeakRefActivity.get().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mWeakRefActivity.get().startActivity(intent);
            } catch (Exception | Error ee) {
                TDSLogger.e(e.getMessage());
            }
        }
    }

    @Override
    public void trackAchievement() {
        XDGTrackerManager.getInstance().trackAchievement();
    }

    @Override
    public void trackEvent(String event) {
        XDGTrackerManager.getInstance().trackEvent(event);
    }

    @Override
    public void trackEvent(String event, Map<String, Object> params) {
        XDGTrackerManager.getInstance().trackEvent(event, params);
    }

    /**
     * trackRole forwards to the four-argument trackUser overload with the role fields in its own
     * order.
     */
    @Override
    public void trackRole(String roleId, String roleName, String serverId, int roleLevel) {
        XDGTrackerManager.getInstance().trackUser(roleId, roleName, serverId, roleLevel);
    }

    @Override
    public void trackUser(String userId) {
        XDGTrackerManager.getInstance().trackUser(userId);
    }
}
