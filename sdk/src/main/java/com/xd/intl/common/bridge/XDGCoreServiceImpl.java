/*
 * Connects the bridge layer to the SDK by forwarding each call to the static XDGSDK facade,
 * EnvHelper settings, the session and config managers, the login logger or the toast manager. The
 * class holds no state of its own. Calls that send data back to the bridge do it through a
 * BridgeCallback, whose single argument is a JSON string that BridgeJsonHelper builds from a
 * HashMap. initSDK and getRegionInfo are asynchronous: their results arrive only when the SDK's
 * own callback fires, never as a return value.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;

import java.util.HashMap;
import java.util.Map;

public class XDGCoreServiceImpl implements XDGCoreService {

    /**
     * The tag comes from the interface name, not from this class, so log lines are labelled with
     * the service name.
     */
    private static final String TAG = XDGCoreService.class.getSimpleName();

    private String constructorShareCallbackForBridge(String msg, boolean cancel) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(msg)) {
            Map<String, Object> param = new HashMap<>();
            param.put("error_msg", msg);
            map.put("error", param);
        }
        map.put("cancel", cancel);
        return BridgeJsonHelper.object2JsonString(map);
    }

    @Override
    public void customerId(String id) {
        Log.i(TAG, "\u8bbe\u7f6eAF customer id: " + id);
        XDGSDK.setAFCustomerId(id);
    }

    @Override
    public void disableAgreementUI() {
        EnvHelper.setAgreementUIEnable(false);
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");
        XDGSDK.eventCompletedTutorial();
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");
        XDGSDK.eventCreateRole();
    }

    @Override
    public String getDid() {
        // The device id given to the bridge is the guest unique id held by the current session
        // singleton.
        return CurrentSessionDataManager.getInstance().getGuestUniqueID();
    }

    @Override
    public String getSDKVersionName() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        return XDGSDK.getVersionName();
    }

    @Override
    public void hideLoading() {
        TDSToastManager.instance().dismiss();
    }

    @Override
    public void getRegionInfo(final BridgeCallback callback){
        // The region object goes under the single key "info", so the JSON's inner shape is
        // whatever BridgeJsonHelper makes of XDGRegionInfo.
        XDGSDK.getRegionInfo(new Callback<XDGRegionInfo>() {
            @Override
            public void onCallback(XDGRegionInfo xdgRegionInfo, XDGError error) {
                Map<String, Object> map = new HashMap<>();
                map.put("info", xdgRegionInfo);
                callback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public void initSDK(Activity context, final BridgeCallback callback) {
        Log.i(TAG, "initTDSGlobalSDK");
        // Config is read from XDConfigManager inside the callback, so the values reported are the
        // ones present when init completes.
        XDGSDK.init(context, new XDGInitCallback() {
            @Override
            public void initCallback(boolean isSuccess, String error) {
                // The result JSON has "success" and "configInfo", plus "message" on failure. For
                // example, a failed init with error "timeout" gives
                // {"success":false,"configInfo":{...},"message":"timeout"}.
                Map<String, Object> map = new HashMap<>();
                map.put("success", isSuccess);
                Map<String, Object> configInfo = new HashMap<>();
                TapSdkConfig tapSdkConfig = XDConfigManager.getInstance().getXdConfig().tapSdkConfig;
                // Region is sent as the string "0" for CN and "1" for every other region, not as a
                // boolean.
                configInfo.put("region", XDConfigManager.getInstance().isRegionTypeCN() ? "0" : "1");

                // If tapSdkConfig is null, configInfo carries only the region key, with no client,
                // URL or dbConfig entries.
                if (tapSdkConfig != null) {
                    // Null string fields become "", so every key that is present always holds a
                    // string.
                    configInfo.put("clientId", tapSdkConfig.clientId != null ? tapSdkConfig.clientId : "");
                    configInfo.put("clientToken", tapSdkConfig.clientToken != null ? tapSdkConfig.clientToken : "");
                    configInfo.put("serverURL", tapSdkConfig.serverUrl != null ? tapSdkConfig.serverUrl : "");
                    Map<String, Object> dbConfig = new HashMap<>();
                    TapDBConfig tapDBConfig = tapSdkConfig.tapDBConfig;
                    // A null tapDBConfig still yields an empty "dbConfig" object rather than
                    // leaving the key out.
                    if (tapDBConfig != null) {
                        dbConfig.put("enableTapDB", tapDBConfig.enable);
                        dbConfig.put("channel", tapDBConfig.channel != null ? tapDBConfig.channel : "");
                        dbConfig.put("gameVersion", tapDBConfig.gameVersion != null ? tapDBConfig.gameVersion : "");
                    }
                    configInfo.put("dbConfig", dbConfig);
                }
                map.put("configInfo", configInfo);
                if (!isSuccess) {
                    map.put("message", error);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(map));
            }
        });
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        return XDGSDK.isCurrentUserPushServiceEnable();
    }

    @Override
    public boolean isInitialized() {
        return XDGSDK.isInitialized();
    }

    @Override
    public void loginFailEvent(String channel) {
        LoginLogger.getInstance().loginFailed(channel);
    }

    @Override
    public void loginSuccessEvent() {
        LoginLogger.getInstance().loginSuccess();
    }

    @Override
    public void report(String serverId, String roleId, String roleName) {
        Log.i(TAG, "report:" + serverId + " roleId:" + roleId + " roleName:" + roleName);
        XDGSDK.report(serverId, roleId, roleName);
    }

    @Override
    public void setCurrentUserPushServiceEnable(boolean enable) {
        XDGSDK.setCurrentUserPushServiceEnable(enable);
    }

    @Override
    public void setLanguage(int code) {
        Log.i(TAG, "setLanguage:" + code);
        XDGSDK.setLanguage(code);
    }

    @Override
    public void setLogDebuggable(int enable) {
        // The bridge passes an int flag. Only exactly 1 turns on debuggable logging; any other
        // value, such as 0, 2 or -1, turns it off.
        EnvHelper.setLogDebuggable(enable == 1);
    }

    @Override
    public void setTargetCountryOrRegion(String countryOrRegion) {
        EnvHelper.setTargetCountryOrRegion(countryOrRegion);
    }

    @Override
    public void showLoading(Activity context) {
        // showLoading and hideLoading both go through the TDSToastManager singleton, so
        // hideLoading acts on the same manager that showed the loading view.
        TDSToastManager.instance().showLoading(context);
    }

    @Override
    public void storeReview() {
        Log.i(TAG, "storeReview");
        XDGSDK.storeReview();
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");
        XDGSDK.trackAchievement();
    }

    @Override
    public void trackEvent(String eventName) {
        Log.i(TAG, "eventName:" + eventName);
        XDGSDK.trackEvent(eventName);
    }

    @Override
    public void trackRole(String playerId, String playerName, String server, int level) {
        Log.i(TAG, "trackUser:" + playerId + " roleId:" + playerName + " roleName:" + server + " level:" + level);
        XDGSDK.trackRole(playerId, playerName, server, level);
    }

    @Override
    public void trackUser(String userId) {
        Log.i(TAG, "trackUser:" + userId);
        XDGSDK.trackUser(userId);
    }

    @Override
    public void updateConfigFileName(String fileName) {
        EnvHelper.updateConfigFileName(fileName);
    }
}
