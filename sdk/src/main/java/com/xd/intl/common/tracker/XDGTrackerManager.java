/*
 * Routes tracking events to TapDB and to a third-party tracking service reached over ISC under the
 * name "XDThirdTrack". init must run first: it reads the config once to decide whether TapDB is
 * used, and trackEvent drops every event until then. Each convenience method builds a map with
 * DefaultTrackEvent keys and goes through trackEvent, which passes the event to tapDBRealTrack
 * when TapDB is on and then always tries the ISC call. ISC failures, and TapDB parsing errors for
 * user and payment events, are logged and never thrown to the caller.
 */
package com.xd.intl.common.tracker;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class XDGTrackerManager {
    /**
     * Set by init and never reset, so a second init call only logs a warning.
     */
    private boolean initialized = false;
    /**
     * Fixed at init time; config changes made later do not turn TapDB on or off.
     */
    private boolean enableTapDB = false;

    private XDGTrackerManager() {
    }

    public static XDGTrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    private static class TrackerManagerHolder {
        public static XDGTrackerManager INSTANCE = new XDGTrackerManager();
    }

    /**
     * Maps each event to a different TapDB call, and each branch reads only the map keys that
     * event uses. For the user event, the server is set before the level, so a level that is not
     * an Integer throws after the server has already been applied, and the exception is only
     * logged.
     */
    private void tapDBRealTrack(String eventId, Map<String, Object> eventMap) {
        if (eventId.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            // String.valueOf turns a missing or null ID into the text "null" rather than throwing.
            String userId = String.valueOf(eventMap.get(DefaultTrackEvent.TRACK_KEY_USER_ID));
            TapDB.setUser(userId);
        } else if (eventId.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            try {
                if (eventMap.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID))
                    TapDB.setServer((String) eventMap.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID));
                if (eventMap.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL))
                    TapDB.setLevel((int) eventMap.get(DefaultTrackEvent.TRACK_KEY_LEVEL));
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (eventId.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)
                || eventId.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // these events are not sent to TapDB
        } else if (eventId.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            try {
                // The price string becomes minor units, exactly and truncated: "12.5" gives 1250,
                // "19.99" gives 1999. A missing or unparsable price skips the charge and is only
                // logged.
                TapDB.onCharge((String) eventMap.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID),
                        (String) eventMap.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID),
                        new BigDecimal(((String) eventMap.get(DefaultTrackEvent.TRACK_KEY_PRICE)).trim()).movePointRight(2).longValue(),
                        (String) eventMap.get(DefaultTrackEvent.TRACK_KEY_CURRENCY), "");
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (!eventId.equals("TDSG_ADJ_REVENUE")) {
            TapDB.trackEvent(eventId, null);
        }
    }

    public void eventCompletedTutorial() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, new HashMap<String, Object>());
    }

    public void eventCreateRole() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE, new HashMap<String, Object>());
    }

    /**
     * Must come before any tracking call; events tracked earlier are logged as errors and lost,
     * not queued.
     */
    public void init() {
        if (initialized) {
            TDSLogger.w("TrackManager init should called only once!");
            return;
        }

        // TapDB
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // TapDB is used only when the config, its tapSdkConfig and the enable flag are all present
        // and true; a missing config leaves it off.
        enableTapDB = xdConfig != null
                && xdConfig.tapSdkConfig != null
                && xdConfig.tapSdkConfig.tapDBConfig.enable;
        initialized = true;
    }

    /**
     * Sent straight to the ISC service, without checking initialized and without TapDB.
     */
    public void setAFCustomerId(String userId) {
        try {
            IscServiceManager.service("XDThirdTrack").method("setAFCustomerId").call(userId);
        } catch (IscException e) {
            TDSLogger.w("setAFCustomerId error: " + e.getMessage());
        }
    }

    public void trackAchievement() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_ARCHIVEMENT);
    }

    public void trackEvent(String event) {
        trackEvent(event, new HashMap<String, Object>());
    }

    /**
     * Both targets get the same map object, TapDB first, so the ISC call comes second.
     */
    public void trackEvent(String event, Map<String, Object> data) {
        if (!initialized) {
            TDSLogger.e("trackerManager not initialized");
            return;
        }
        if (enableTapDB) {
            tapDBRealTrack(event, data);
        }
        try {
            IscServiceManager.service("XDThirdTrack").method("trackThirdEvent").call(event, data);
        } catch (IscException e) {
            TDSLogger.w("track third event error: " + e.getMessage());
        }
    }

    /**
     * The price is stored as the caller's string; TapDB converts it to minor units later, and the
     * third-party call gets the string unchanged.
     */
    public void trackPaymentSuccess(String pid, String price, String transactionId, String currency) {
        Map<String, Object> map = new HashMap<>();
        map.put(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID, pid);
        map.put(DefaultTrackEvent.TRACK_KEY_PRICE, price);
        map.put(DefaultTrackEvent.TRACK_KEY_ORDER_ID, transactionId);
        map.put(DefaultTrackEvent.TRACK_KEY_CURRENCY, currency);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, map);
    }

    /**
     * Uses its own xdg_ keys instead of the DefaultTrackEvent constants, and because
     * tapDBRealTrack skips this event ID, these values reach only the third-party service.
     */
    public void trackPurchaseEvent(String transaction_id, String product_id, String revenue, String currency, String quantity) {
        Map<String, Object> map = new HashMap<>();
        map.put("xdg_key_order_id", transaction_id);
        map.put("xdg_key_product_id", product_id);
        map.put("xdg_key_revenue", revenue);
        map.put("xdg_key_currency", currency);
        map.put("xdg_key_quantity", quantity);

        trackEvent("TDSG_ADJ_REVENUE", map);
    }

    /**
     * Under TapDB this sets the TapDB user; the same map also goes to the third-party service.
     */
    public void trackUser(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_USER_ID, userId);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, params);
    }

    /**
     * TapDB reads only the server and level from these; the role ID and name reach only the
     * third-party call.
     */
    public void trackUser(String roleId, String roleName, String serverId, int level) {
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_ROLE_ID, roleId);
        params.put(DefaultTrackEvent.TRACK_KEY_ROLE_NAME, roleName);
        params.put(DefaultTrackEvent.TRACK_KEY_SERVER_ID, serverId);
        params.put(DefaultTrackEvent.TRACK_KEY_LEVEL, level);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER, params);
    }

    public interface TapLoginDelegate {
        void setUser(String userID, String userName, int level);
    }

    /**
     * The event IDs and map keys shared by the tracking methods and tapDBRealTrack; a key renamed
     * here must still match what the third-party service reads.
     */
    public static class DefaultTrackEvent {
        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";
        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";
        public static final String TRACK_TUTORIAL_ID = "tds_key_tutorial_id";
        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";
        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";
        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";
        public static final String TRACK_KEY_LEVEL = "tds_key_level";
        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";
        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";
        public static final String TRACK_KEY_PRICE = "tds_key_price";
        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";
        public static final String TRACK_EVENT_USER = "tds_user";
        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";
        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";
        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";
        public static final String TRACK_EVENT_ARCHIVEMENT = "tds_archivement";


        public DefaultTrackEvent() {
        }
    }
}
