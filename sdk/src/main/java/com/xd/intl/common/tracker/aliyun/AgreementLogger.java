/*
 * Records privacy-agreement prompts as tracking events tagged "sdkprotocol" and forwards them to
 * CloudLogHelper.logEvent, which drops them with an error log until CloudLogHelper.init has run.
 * loginAskPrivacy opens a new session id, and each event built afterwards copies that id, so an
 * ask and the agree that follows it can be grouped.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.UUID;

public class AgreementLogger  {
    private static final String log_tag = "sdkprotocol";

    private static volatile AgreementLogger INSTANCE;
    /**
     * Stays empty until loginAskPrivacy first runs, so an agree logged before any ask carries an
     * empty id.
     */
    private String event_session_id = "";

    private AgreementLogger() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static AgreementLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (AgreementLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AgreementLogger();
                }
            }
        }

        return INSTANCE;
    }

    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set(CloudLogProperties.TAG, log_tag);
        properties.set("event_session_id", event_session_id);
        return properties;
    }

    private void logEvent(String event, CloudLogProperties properties) {
        // The id joins session, event and time, e.g. "s1" + "sdkprotocol_privacy_agree" + 123
        // gives "s1sdkprotocol_privacy_agree123".
        properties.set(CloudLogProperties.LOG_ID, event_session_id + event + System.currentTimeMillis());
        properties.set(CloudLogProperties.NAME, event);
        CloudLogHelper.logEvent(properties);
        TDSLogger.i("send log event : " + event);
    }

    //同意隐私
    public void loginAgreePrivacy(int popup_type) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("popup_type", popup_type);
        logEvent("sdkprotocol_privacy_agree", properties);
    }

    //询问隐私协议
    public void loginAskPrivacy(int popup_type) {
        // The id is replaced before the properties are built, so this ask event already carries
        // the new id that later agree events will share.
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginAskPrivacy call: " + event_session_id);
        }

        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("popup_type", popup_type);
        logEvent("sdkprotocol_privacy_ask", properties);
    }


}
