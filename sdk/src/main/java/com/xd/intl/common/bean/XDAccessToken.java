/*
 * Gson-mapped holder for the key id, MAC key, algorithm name, token type and expiry needed to sign
 * HTTP requests with MAC authentication. It only stores these values and does no signing itself.
 * The MAC key is read from either "mac_key" or "macKey" and written back as "mac_key".
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * HTTP请求MAC验证需要的数据
 */
public class XDAccessToken implements Serializable {

    /**
     * MacKey Id
     */
    @SerializedName("kid")
    private String kid;

    /**
     * MacKey
     */
    @SerializedName(value = "mac_key", alternate = {"macKey"})
    private String macKey;

    /**
     * MAC算法名称
     */
    @SerializedName("mac_algorithm")
    private String macAlgorithm;

    /**
     * Access Token 类型
     */
    @SerializedName("token_type")
    private String tokenType;

    /**
     * MacKey过期时间
     */
    @SerializedName("expires_in")
    private int expiresIn;

    public XDAccessToken() {
    }

    /**
     * Holds 0 when the JSON lacks "expires_in", since an int field cannot be null; the value is
     * kept exactly as received and is not turned into an absolute time.
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    public String getKid() {
        return kid;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toString() {
        return "TDSAccessToken{" +
                "kid='" + kid + '\'' +
                ", macKey='" + macKey + '\'' +
                ", macAlgorithm='" + macAlgorithm + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expiresIn=" + expiresIn +
                '}';
    }
}
