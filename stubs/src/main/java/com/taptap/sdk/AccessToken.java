package com.taptap.sdk;

/** Stand-in for TapTap's sign-in token; the current one is the last a successful sign-in gave. */
public class AccessToken {
    private static volatile AccessToken sCurrent;

    public final String kid;
    public final String access_token;
    public final String mac_key;

    public AccessToken(String kid, String accessToken, String macKey) {
        this.kid = kid;
        this.access_token = accessToken;
        this.mac_key = macKey;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
