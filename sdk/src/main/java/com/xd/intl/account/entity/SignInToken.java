/*
 * Token from a third-party authorization. Gson serializes it under the JSON keys type, token and
 * secret, and it is the body of the sign-in and bind requests.
 */
package com.xd.intl.account.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方授权得到的凭证，登录和绑定时原样发给服务端
 */
public class SignInToken {

    @SerializedName("type")
    private int loginType;

    @SerializedName("token")
    private String token;

    @SerializedName("secret")
    private String secret;

    public SignInToken(int loginType, String token, String secret) {
        this.loginType = loginType;
        this.token = token;
        this.secret = secret;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
