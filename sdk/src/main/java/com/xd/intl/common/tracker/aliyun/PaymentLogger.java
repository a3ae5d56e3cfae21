/*
 * Sends payment-flow tracking events to a cloud log through CloudLogHelper, one event per public
 * method, all from one shared instance. paymentStart opens a flow by drawing a fresh session id
 * and storing the product and platform. Most later events read these back from fields, while the
 * two setters supply the trade numbers. Each event starts from generateCloudLogProperties, adds
 * its own fields, then goes through logEvent, which stamps the log id and name before sending.
 * paymentFailed clears the product and trade numbers; the session id and platform stay until the
 * next paymentStart replaces them.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.intl.common.bean.XDGRegionInfo;
import com.xd.intl.common.utils.CurrentSessionDataManager;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PaymentLogger {

    /**
     * Volatile so that, with the double-checked locking in getInstance, another thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile PaymentLogger INSTANCE = null;

    private final static String log_tag = "sdkcharge";

    /**
     * Empty until the first paymentStart, so events logged before then carry an empty session id
     * and a log id that begins with the event name.
     */
    private String event_session_id = "";

    private final List<CloudLogProperties> propertiesList = new ArrayList<>();

    // 支付流程参数
    private String paymentProcessTradeNo = "";

    private String paymentProcessBankTradeNo = "";

    private String paymentProcessProductId = "";

    /**
     * 0 is reported as Google; any other value is reported as Web.
     */
    private int paymentProcessPlatform = 0;

    /**
     * 当前选择的游戏区域
     */
    private final String currentSelectedRegion;

    /**
     * Builds the base property set every event shares: tag, current session id and platform. Only
     * platform 0 also gets pay_type and pay_channel here; web events add those from their own
     * arguments.
     */
    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties cloudLogProperties = new CloudLogProperties();

        cloudLogProperties.set(CloudLogProperties.TAG, log_tag);

        cloudLogProperties.set("event_session_id", event_session_id);

        // For example, paymentStart("p1", 0) gives pay_platform "Google", and paymentStart("p1",
        // 1) or any other non-zero value gives "Web".
        cloudLogProperties.set("pay_platform", paymentProcessPlatform == 0 ? "Google" : "Web");

        if (paymentProcessPlatform == 0) {
            cloudLogProperties.set("pay_type", "Google");
            cloudLogProperties.set("pay_channel", "Google");
        }

        return cloudLogProperties;
    }

    /**
     * The region is read once, when the singleton is built, so later changes to the session region
     * never reach createOrder, orderCreateFailed or orderCreateSuccess.
     */
    private PaymentLogger() {
        XDGRegionInfo xdgRegionInfo = CurrentSessionDataManager.getInstance().getCurSessionRegionInfo();
        if(xdgRegionInfo != null) {
            currentSelectedRegion = xdgRegionInfo.countryCode;
        } else {
            currentSelectedRegion = "";
        }
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each constructing one.
     */
    public static PaymentLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (PaymentLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PaymentLogger();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The setters store whatever they are given, null included, so both getters map null to an
     * empty string before it goes into an event.
     */
    private String getPaymentProcessBankTradeNo() {
        return paymentProcessBankTradeNo == null ? "" : paymentProcessBankTradeNo;
    }

    private String getPaymentProcessTradeNo() {
        return paymentProcessTradeNo == null ? "" : paymentProcessTradeNo;
    }

    /**
     * The log id joins session id, event name and current milliseconds, e.g. "abc" +
     * "sdkcharge_done" + 1700 gives "abcsdkcharge_done1700". It is distinct only when the name or
     * the millisecond differs within a session.
     */
    private void logEvent(String eventName, CloudLogProperties properties) {
        properties.set(CloudLogProperties.LOG_ID, event_session_id + eventName + System.currentTimeMillis());

        properties.set(CloudLogProperties.NAME, eventName);

        CloudLogHelper.logEvent(properties);

        TDSLogger.i("send log event : " + eventName);
    }

    /**
     * Clears only the per-order values; the session id and platform are kept.
     */
    private void resetProcessValue() {
        paymentProcessProductId = "";
        paymentProcessTradeNo = "";
        paymentProcessBankTradeNo = "";
    }


    /**
     * Uses the product id stored by paymentStart, so it is empty if no flow has started or after
     * paymentFailed reset it.
     */
    public void callPaymentPage() {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        logEvent("sdkcharge_ask_pay_period", cloudLogProperties);
    }

    public void clickWebPayBack() {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        logEvent("sdkcharge_click_back", cloudLogProperties);
    }

    /**
     * The consume and upload events take their ids as arguments instead of the stored fields, and
     * each null argument is sent as an empty string.
     */
    public void consumePurchaseFailed(String productId, String orderId, String paymentOrderId, String reason) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", productId == null ? "" : productId);

        cloudLogProperties.set("order_id", orderId == null ? "" : orderId);

        cloudLogProperties.set("payment_order_id", paymentOrderId == null ? "" : paymentOrderId);

        cloudLogProperties.set("reason", reason == null ? "" : reason);

        logEvent("sdkcharge_payment_consume_fail", cloudLogProperties);
    }

    public void consumePurchaseSuccess(String productId, String orderId, String paymentOrderId) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", productId == null ? "" : productId);

        cloudLogProperties.set("order_id", orderId == null ? "" : orderId);

        cloudLogProperties.set("payment_order_id", paymentOrderId == null ? "" : paymentOrderId);

        logEvent("sdkcharge_payment_consume_success", cloudLogProperties);
    }

    /**
     * Shares its event name with logWebCreateOrder; this variant takes the country from the region
     * captured at construction.
     */
    public void createOrder() {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("pick_country", currentSelectedRegion);

        logEvent("sdkcharge_order_request", cloudLogProperties);
    }

    public String getEvent_session_id() {
        return event_session_id;
    }

    /**
     * Same event as createOrder, but pay type, channel and country come from the caller, each null
     * sent as an empty string.
     */
    public void logWebCreateOrder(String payType, String payChannel, String pickCountry) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("pick_country", pickCountry == null ? "" : pickCountry);

        cloudLogProperties.set("pay_type", payType == null ? "" : payType);
        cloudLogProperties.set("pay_channel", payChannel == null ? "" : payChannel);

        logEvent("sdkcharge_order_request", cloudLogProperties);
    }

    /**
     * Same event name as orderCreateFailed; here status is always sent empty, and the other
     * arguments are null-guarded.
     */
    public void logWebOrderCreateFailed(String payType, String payChannel, String pickCountry, String reason) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("status", "");

        cloudLogProperties.set("pick_country", pickCountry == null ? "" : pickCountry);

        cloudLogProperties.set("pay_type", payType == null ? "" : payType);

        cloudLogProperties.set("pay_channel", payChannel == null ? "" : payChannel);

        cloudLogProperties.set("reason", reason == null ? "" : reason);

        logEvent("sdkcharge_order_create_fail", cloudLogProperties);

    }

    public void logWebOrderCreateSuccess(String payType, String payChannel, String pickCountry) {

        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("pick_country", pickCountry == null ? "" : pickCountry);

        cloudLogProperties.set("pay_type", payType == null ? "" : payType);

        cloudLogProperties.set("pay_channel", payChannel == null ? "" : payChannel);

        logEvent("sdkcharge_order_create_success", cloudLogProperties);

    }

    /**
     * Unlike the web variant, status and reason are passed through without a null check.
     */
    public void orderCreateFailed(String status, String reason) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("status", status);

        cloudLogProperties.set("reason", reason);

        cloudLogProperties.set("pick_country", currentSelectedRegion);

        logEvent("sdkcharge_order_create_fail", cloudLogProperties);
    }

    public void orderCreateSuccess() {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("pick_country", currentSelectedRegion);

        logEvent("sdkcharge_order_create_success", cloudLogProperties);
    }

    public void paymentComplete() {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        logEvent("sdkcharge_done", cloudLogProperties);
    }

    /**
     * Records the failure with the stored product and trade numbers, under the key "reasons" where
     * other failure events use "reason".
     */
    public void paymentFailed(String status, String reasons) {

        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("order_id", getPaymentProcessTradeNo());

        cloudLogProperties.set("payment_order_id", getPaymentProcessBankTradeNo());

        cloudLogProperties.set("status", status);

        cloudLogProperties.set("reasons", reasons);

        logEvent("sdkcharge_fail", cloudLogProperties);

        // Reset runs after logging so this event still carries the product and trade numbers; any
        // later event reports them empty until the next paymentStart or setter call.
        resetProcessValue();
    }

    /**
     * Order matters: the session id, product and platform must be set before
     * generateCloudLogProperties so the opening event already carries them.
     */
    public void paymentStart(String productId, int platform) {
        event_session_id = UUID.randomUUID().toString();

        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginStart call: " + event_session_id);
        }

        // Every later event without its own product argument reports this value until
        // paymentFailed clears it.
        paymentProcessProductId = productId;

        paymentProcessPlatform = platform;

        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        logEvent("sdkcharge_request", cloudLogProperties);
    }

    /**
     * Reads the trade numbers set earlier through the two setters; unset ones go out as empty
     * strings.
     */
    public void receivePurchaseToken() {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", paymentProcessProductId);

        cloudLogProperties.set("order_id", getPaymentProcessTradeNo());

        cloudLogProperties.set("payment_order_id", getPaymentProcessBankTradeNo());

        logEvent("sdkcharge_payment_issue", cloudLogProperties);
    }


    // region <--------------- 属性配置 --------------->
    public void setPaymentProcessBankTradeNo(String paymentProcessBankTradeNo) {
        this.paymentProcessBankTradeNo = paymentProcessBankTradeNo;
    }
    // endregion

    public void setPaymentProcessTradeNo(String paymentProcessTradeNo) {
        this.paymentProcessTradeNo = paymentProcessTradeNo;
    }

    /**
     * 跟踪不匹配的交易
     */
    public void trackMismatchTransaction(String beanList) {
        // The caller's string is logged as given under the current session, not under a fresh one.
        CloudLogProperties logProperties = generateCloudLogProperties();
        logProperties.set("beanList", beanList);

        logEvent("mismatch_transaction", logProperties);
    }

    /**
     * Arguments only; the stored trade numbers are not consulted.
     */
    public void uploadPurchaseToken(String productId, String orderId, String paymentOrderId) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", productId == null ? "" : productId);

        cloudLogProperties.set("order_id", orderId == null ? "" : orderId);

        cloudLogProperties.set("payment_order_id", paymentOrderId == null ? "" : paymentOrderId);

        logEvent("sdkcharge_receipt_report", cloudLogProperties);
    }

    /**
     * Ids are null-guarded, but status and reason are passed through as given.
     */
    public void uploadPurchaseTokenFailed(String productId, String orderId, String paymentOrderId, String status, String reason) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", productId == null ? "" : productId);

        cloudLogProperties.set("order_id", orderId == null ? "" : orderId);

        cloudLogProperties.set("payment_order_id", paymentOrderId == null ? "" : paymentOrderId);

        cloudLogProperties.set("status", status);

        cloudLogProperties.set("reason", reason);

        logEvent("sdkcharge_payment_upload_fail", cloudLogProperties);
    }

    public void uploadPurchaseTokenSuccess(String productId, String orderId, String paymentOrderId) {
        CloudLogProperties cloudLogProperties = generateCloudLogProperties();

        cloudLogProperties.set("product_id", productId == null ? "" : productId);

        cloudLogProperties.set("order_id", orderId == null ? "" : orderId);

        cloudLogProperties.set("payment_order_id", paymentOrderId == null ? "" : paymentOrderId);

        logEvent("sdkcharge_payment_upload_success", cloudLogProperties);
    }
}
