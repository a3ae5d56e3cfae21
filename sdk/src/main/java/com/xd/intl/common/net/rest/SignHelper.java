package com.xd.intl.common.net.rest;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the MAC Authorization header value of a signed request:
 * {@code MAC id="kid",ts="seconds",nonce="random",mac="base64(HMAC-SHA1(macKey, text))"} where text
 * is ts, nonce, method, path with query, host, port and an empty extension, each followed by "\n".
 */
public class SignHelper {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * @throws IllegalArgumentException when kid or macKey is empty, or the key can't be used
     */
    public static String createToken(String method, String requestPath, String host, int port,
                                     String kid, String macKey) {
        if (TextUtils.isEmpty(kid) || TextUtils.isEmpty(macKey)) {
            throw new IllegalArgumentException("kid or mac key is empty");
        }
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = createNonce(5);
        String text = ts + "\n" + nonce + "\n" + method.toUpperCase() + "\n" + requestPath + "\n"
                + host.toLowerCase() + "\n" + port + "\n" + "\n";
        String mac = hmacSha1(macKey, text);
        return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + mac + "\"";
    }

    private static String createNonce(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return builder.toString();
    }

    private static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] result = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException("sign failed: " + e.getMessage());
        }
    }
}
