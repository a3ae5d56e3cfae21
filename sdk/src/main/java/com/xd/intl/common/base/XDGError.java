/*
 * Runtime exception used as the SDK's error value, carrying a numeric code, a display message and
 * an optional debug detail; the Gson names let it be parsed straight from a JSON error body.
 */
package com.xd.intl.common.base;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * 错误信息
 */
public class XDGError extends RuntimeException implements Serializable {

    /**
     * 错误码
     */
    @SerializedName("code")
    private int code;

    /**
     * 错误文本描述信息
     */
    @SerializedName(value = "error_msg")
    private String msg;

    /**
     * 错误详细文本描述信息
     */
    @SerializedName("detail")
    private String detailDebugMsg;

    /**
     * 错误详细信息的参数
     */
    private Map<String, Object> errorDataMap;

    public XDGError(int code, String msg) {
        super();
        this.code = code;
        this.msg = msg;
    }

    public XDGError(int code, String msg, String detailDebugMsg) {
        super();
        this.code = code;
        this.msg = msg;
        this.detailDebugMsg = detailDebugMsg;
    }

    public XDGError(int code) {
        this.code = code;
    }

    /**
     * Sets code -1 and an empty message; the other constructors leave any field they do not take
     * null.
     */
    public XDGError() {
        code = -1;
        msg = "";
    }

    public int getCode() {
        return code;
    }

    /**
     * Falls back to getMessage when no detail was given, so this returns the detail, the message
     * or "", never null.
     */
    public String getDetailDebugMsg() {
        return detailDebugMsg == null ? getMessage() : detailDebugMsg;
    }

    /**
     * errorDataMap has no SerializedName, so Gson reads and writes it under its field name.
     */
    public Map<String, Object> getErrorDataMap() {
        return errorDataMap;
    }

    /**
     * Reads only msg and never the Throwable's own message, which the constructors leave unset; a
     * null or empty msg yields "".
     */
    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return "";
    }

    public void setErrorDataMap(Map<String, Object> errorDataMap) {
        this.errorDataMap = errorDataMap;
    }

    @Override
    public String toString() {
        return "XDGError{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", detailDebugMsg='" + detailDebugMsg + '\'' +
                ", errorDataMap=" + errorDataMap +
                '}';
    }
}
