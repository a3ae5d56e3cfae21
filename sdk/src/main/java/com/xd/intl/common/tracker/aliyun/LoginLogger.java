/*
 * Reports steps of the SDK login flow, such as start, authorization, risk, pre-login and
 * anti-addiction prompts, as tracking events tagged "sdklogin". loginStart opens a new session id,
 * and every later step copies it into its event_session_id and log id until the next loginStart,
 * so one login attempt's events can be grouped. Each step builds a fresh property set, adds its
 * own fields such as event_reason, and forwards it through logEvent to CloudLogHelper.logEvent,
 * which drops events logged before CloudLogHelper.init.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginLogger {
    private static final String log_tag = "sdklogin";

    private static volatile LoginLogger INSTANCE;
    /**
     * Stays empty until the first loginStart, so steps logged before it carry an empty id.
     */
    private String event_session_id = "";
    private final List<CloudLogProperties> propertiesList = new ArrayList<>();

    public String getEventSessionId() {
        return event_session_id;
    }

    private LoginLogger() {
    }

    /**
     * Double-checked locking: the volatile field makes the unlocked first check see a fully built
     * instance, and the locked second check allows only one creation.
     */
    public static LoginLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginLogger();
                }
            }
        }

        return INSTANCE;
    }

    private void addEvent(String event, CloudLogProperties properties) {
        properties.set(CloudLogProperties.LOG_ID, event_session_id + event + System.currentTimeMillis());
        properties.set(CloudLogProperties.NAME, event);

        propertiesList.add(properties);
    }

    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set(CloudLogProperties.TAG, log_tag);
        // The id is copied when the properties are built, so an event keeps the id that was
        // current when its step ran even if loginStart replaces it later.
        properties.set("event_session_id", event_session_id);
        return properties;
    }

    private void logEvent(String event, CloudLogProperties properties) {
        // For example, id "s1", event "sdklogin_success" and time 123 give
        // "s1sdklogin_success123"; two events of the same name in the same millisecond get equal
        // ids.
        properties.set(CloudLogProperties.LOG_ID, event_session_id + event + System.currentTimeMillis());
        properties.set(CloudLogProperties.NAME, event);
        CloudLogHelper.logEvent(properties);
        TDSLogger.i("send log event : " + event);
    }

    //SDK登录接口启动
    public void loginStart() {
        // Replaced before the start event is built, so the start event already carries the new id.
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginStart call: " + event_session_id);
        }

        CloudLogProperties loginProperties = generateCloudLogProperties();
        logEvent("sdklogin_start", loginProperties);
    }

    //跳转授权登录页面
    public void login2Authorize() {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        logEvent("sdklogin_to_authorize", loginProperties);
    }

    //授权失败
    public void login2AuthorizeFailed(String reason) {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        // A null reason is sent as an empty string, as in the other methods that take a reason.
        loginProperties.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_authorize_fail", loginProperties);
    }

    //授权返回成功
    public void login2AuthorizeSuccess() {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        logEvent("sdklogin_authorize_success", loginProperties);
    }

    //登录风控结果成功
    public void loginRiskSuccess(String reason) {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        loginProperties.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_risk_success", loginProperties);
    }

    //登录结果回调成功
    public void loginSuccess() {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        logEvent("sdklogin_success", loginProperties);
    }

    //登录结果回调失败
    public void loginFailed(String reason) {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        loginProperties.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_fail", loginProperties);
    }

    //一键登录返回成功
    public void loginPreLoginSuccess() {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        logEvent("sdklogin_pre_login_success", loginProperties);
    }

    //一键登录返回失败
    public void loginPreLoginFailed(String reason) {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        loginProperties.set("event_reason", reason == null ? "" : reason);
        logEvent("sdklogin_pre_login_fail", loginProperties);
    }

    //防沉迷启动相关事件
    public void loginAntiAddictionStartup() {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        logEvent("sdklogin_personal_start", loginProperties);
    }

    public void loginAntiAddictionResult(String getRes) {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        // getRes is stored as given, without the null-to-empty step that the reason-taking methods
        // apply.
        loginProperties.set("get_res", getRes);
        logEvent("sdklogin_personal_res", loginProperties);
    }

    public void loginExitAntiAddictionPopup(int click_type) {
        CloudLogProperties loginProperties = generateCloudLogProperties();
        // click_type is stored under button_click as its decimal string, e.g. 1 becomes "1".
        loginProperties.set("button_click", click_type);
        logEvent("sdklogin_personal_popup_click", loginProperties);
    }


}
