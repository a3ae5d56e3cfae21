/*
 * Starts the parts of the imported SDK that run beside login. These are a bus listener that turns
 * authorization events into login tracker calls, fingerprint setup, localization and tracker
 * registration. initTapSDKOther is the entry point: it subscribes the listener first, then
 * validates the config and runs the remaining steps in order. Any exception stops the remaining
 * steps and is only logged. How many trackers are registered, and to which endpoints, depends on
 * tapConfig.regionType.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.reactor.RxBus;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.utils.Preconditions;

public class TapInitHelper {

    /**
     * Names accepted by isComponentLoaded, each mapped there to a manifest meta-data key.
     */
    private static final String MOMENT_COMPONENT = "moment_model";
    private static final String FRIENDS_COMPONENT = "friends_model";
    private static final String TAPDB_COMPONENT = "tapdb_model";
    private static final String FRIENDS_UI_COMPONENT = "friends_ui_model";
    private static final String ACHIEVEMENT_COMPONENT = "achievement_model";

    private static void initOtherComponent(Activity activity, TapConfig tapConfig) {
        // Validation runs before any side effect; a failing check throws out to initTapSDKOther's
        // catch, so nothing below runs.
        Preconditions.checkNotNull(activity.getApplicationContext(), "context cannot be null");
        Preconditions.checkNotNull(tapConfig, "TapConfig cannot be null");
        Preconditions.checkStringNotEmpty(tapConfig.clientId, "TapConfig \"clientId\" filed cannot be empty");
        Preconditions.checkStringNotEmpty(tapConfig.clientToken, "TapConfig \"clientToken\" filed cannot be empty");

        // A missing tapDBConfig is replaced by a default one on the caller's TapConfig; an empty
        // channel or game version is only logged.
        if (tapConfig.tapDBConfig != null) {
            if (TextUtils.isEmpty(tapConfig.tapDBConfig.getChannel())) {
                TDSLogger.i("TapConfig channel is empty");
            }

            if (TextUtils.isEmpty(tapConfig.tapDBConfig.getGameVersion())) {
                TDSLogger.i("TapConfig gameVersion is empty");
            }
        } else {
            tapConfig.tapDBConfig = new TapDBConfig();
        }

        //初始化指纹
        com.tds.common.utils.GUIDHelper.INSTANCE.init(activity.getApplicationContext());

        //initTapLoginLanguage
        LocalizeManager.configSDKLocalize("TapSDK", activity, "bootstrap_lang.json", tapConfig.regionType == 0);

        // Runs last, after the fingerprint and localization steps.
        initTrackerManager(activity, tapConfig);
    }

    /**
     * Each call subscribes another bus listener, even if an earlier call already did.
     */
    public static void initTapSDKOther(Activity activity, TapConfig tapConfig) {
        try {
            initTrackerListener();
            initOtherComponent(activity, tapConfig);
        } catch (Exception e) {
            TDSLogger.e("init TapSDK error: " + e.getMessage());
        }
    }

    /**
     * Only the four authorization event types are forwarded, and any other bus object is ignored.
     * Exceptions from the helpers are caught and logged inside the handler. The error callback is
     * empty, so stream errors pass silently.
     */
    private static void initTrackerListener() {
        try {
            RxBus.getInstance().toObservable()
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            try {
                                if (o instanceof AuthorizationOpenEvent) {
                                    LoginTrackerHelper.authorizationOpen((AuthorizationOpenEvent) o);
                                } else if (o instanceof AuthorizationBackEvent) {
                                    LoginTrackerHelper.authorizationBack((AuthorizationBackEvent) o);
                                } else if (o instanceof AuthorizationTokenEvent) {
                                    LoginTrackerHelper.authorizationToken();
                                } else if (o instanceof AuthorizationProfileEvent) {
                                    LoginTrackerHelper.authorizationProfile();
                                }
                            } catch (Throwable throwable) {
                                TDSLogger.e(throwable.getMessage());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        } catch (Throwable throwable) {
            TDSLogger.e(throwable.getMessage());
        }
    }

    private static void initTrackerManager(Activity activity, TapConfig tapConfig){
        // Uses the SP from com.tds.common.utils, which is initialized with the activity only when
        // it reports not yet inited.
        if (!com.tds.common.utils.SP.inited()) {
            com.tds.common.utils.SP.initialize(activity);
        }
        try{
            // Example: regionType 0 registers only the type-0 tracker, to
            // TRACKER_ENDPOINT_DOMESTIC. regionType 1 registers the type-3 network tracker and
            // then the type-0 tracker, both to TRACKER_ENDPOINT_IO. Any other value registers only
            // the type-0 tracker, to TRACKER_ENDPOINT_IO.
            if(tapConfig.regionType == 1){
                TDSLogger.i("begin init networkTrackerManager");
                // clientId and clientToken serve as access key id and secret; initOtherComponent
                // has already checked both for emptiness.
                TdsTrackerManager.registerTracker(new TdsTrackerConfig.Builder()
                        .withTrackerType(3)
                        .withAccessKeyId(tapConfig.clientId)
                        .withAccessKeySecret(tapConfig.clientToken)
                        .withEndPoint(TRACKER_ENDPOINT_IO)
                        .withProjectName("tds")
                        .withLogStore("sdk-network")
                        .withSdkVersion(31200001)
                        .withSdkVersionName("3.12.0")
                        .build(activity.getApplicationContext()));
            }
            TDSLogger.i("begin init userEventTrackerManager");
            TdsTrackerManager.registerTracker(new TdsTrackerConfig.Builder()
                    .withTrackerType(0)
                    .withAccessKeyId(tapConfig.clientId)
                    .withAccessKeySecret(tapConfig.clientToken)
                    .withEndPoint(tapConfig.regionType == 0 ? TRACKER_ENDPOINT_DOMESTIC : TRACKER_ENDPOINT_IO)
                    .withProjectName("tds")
                    .withLogStore("sdk-user-event")
                    .withSdkVersion(31200001)
                    .withSdkVersionName("3.12.0")
                    .build(activity.getApplicationContext()));

            TDSLogger.i("initTrackerManager completed");
        }catch (Exception e){
            // A failure in the network tracker's registration skips the user-event tracker too.
            TDSLogger.e("initTrackerManager:" + e.getMessage());
        }
    }

    /**
     * Unknown names return false without touching the package manager. Otherwise the result is the
     * boolean manifest meta-data under the mapped key, and an absent key gives false. An app with
     * no meta-data at all leaves metaData null; the resulting exception is caught and also yields
     * false.
     */
    private static boolean isComponentLoaded(Activity activity, String componentName) {
        String componentKey = null;
        if (componentName.equals(MOMENT_COMPONENT)) {
            componentKey = "com.tapsdk.moment.loader";
        } else if (componentName.equals(FRIENDS_COMPONENT)) {
            componentKey = "com.tapsdk.friends.loader";
        } else if (componentName.equals(TAPDB_COMPONENT)) {
            componentKey = "com.tapsdk.tapdb.loader";
        } else if (componentName.equals(FRIENDS_UI_COMPONENT)) {
            componentKey = "com.tapsdk.friends.ui.loader";
        } else if (componentName.equals(ACHIEVEMENT_COMPONENT)) {
            componentKey = "com.tapsdk.achievement.loader";
        } else {
            return false;
        }
        try {
            ApplicationInfo appInfo = activity.getApplication().getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getBoolean(componentKey);
        } catch (Exception e) {
            TDSLogger.e("isComponentLoaded getMetaData error:" + e.getClass().getSimpleName());
        }
        return false;
    }
    /**
     * Used only for the user-event tracker when regionType is 0.
     */
    public static final String TRACKER_ENDPOINT_DOMESTIC = "openlog.taptap.com";

    /**
     * Used by the network tracker, and by the user-event tracker for any regionType other than 0.
     */
    public static final String TRACKER_ENDPOINT_IO = "openlog.tap.io";

}
