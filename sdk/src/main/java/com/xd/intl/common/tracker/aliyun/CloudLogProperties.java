/*
 * Holds one event's fields in a string-keyed map, along with the key names shared across the
 * tracker. Every set overload stores a string, converting ints and booleans, while putAll copies
 * values as they are. getLogProperties returns the live map itself, so makeUploadJsonObject
 * serializes, and clear empties, the very map the setters fill.
 */
package com.xd.intl.common.tracker.aliyun;

import java.util.HashMap;
import java.util.Map;

public class CloudLogProperties{
    public static final String LOG_ID = "logid";
    public static final String TIME = "time"; // 事件发生的时间，毫秒单位
    public static final String TAG = "tag"; //事件对应的标签
    public static final String NAME = "name";

    public static final String SESSION_UUID = "session_uuid"; // 本次初始化的session id
    public static final String SOURCE = "source";
    public static final String OS = "os";
    public static final String APP_VERSION = "app_version"; // 当前版本号
    public static final String SDK_VERSION = "sdk_version"; // SDK版本号
    public static final String DEVICE_ID = "device_id"; //设备标识id
    public static final String OS_VERSION = "os_version"; // 系统版本
    public static final String BRAND = "brand"; //品牌
    public static final String MODEL = "model"; //型号
    public static final String PROVIDER = "provider"; //运营商
    public static final String STRUCTURE = "structure"; // CPU架构
    public static final String WIDTH = "width"; //宽度
    public static final String HEIGHT = "height"; //高度
    public static final String LANG = "lang"; //语言
    public static final String ORIENTATION = "orientation"; // 横屏or竖屏
    public static final String NETWORK = "network"; // 网络状态
    public static final String EVENT_INDEX = "event_index"; //上报事件时的索引号
    public static final String ACCOUNT = "account"; //当前用户id
    public static final String LOGIN_TYPE = "login_type"; //登录方式
    public static final String ANDROID_ID = "android_id"; // 安卓id

    public static final String CHANNEL = "channel"; //渠道
    public static final String OAID = "oaid";

    public static final String IMEI = "imei"; //imei
    public static final String GOOGLE_ID = "google_id"; //Google ID

    public static final String CAID = "caid";

    public static final String IMEI_1 = "imei1"; //imei1
    public static final String IMEI_2 = "imei2"; //imei2

    public static final String APPSFYLER_UID = "appsflyer_id";

    public static final String BATTERY = "battery";

    /**
     * Not synchronized, yet CloudLogHelper.uploadLog fills one instance on the caller thread,
     * merges into it on an io thread and clears it on the main thread.
     */
    private final Map<String, Object> values = new HashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void set(String key, int value) {
        // For example, set("popup_type", 2) stores "2".
        values.put(key, Integer.toString(value));
    }

    public void set(String key, boolean value) {
        values.put(key, Boolean.toString(value));
    }

    public void putAll(Map<String, Object> newValues) {
        // Incoming keys overwrite existing ones, which is how uploadLog's merge order sets which
        // value wins.
        values.putAll(newValues);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public Map<String, Object> getLogProperties() {
        return values;
    }

    public String getString(String key) {
        // Throws ClassCastException if the stored value is not a String, which can happen only for
        // values added through putAll.
        return (String)values.get(key);
    }

    public void clear() {
        values.clear();
    }
}
