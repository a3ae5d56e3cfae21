package com.xd.intl.common.utils;

import android.net.Uri;

import java.util.Map;

public class HttpUtils {

    /**
     * Appends each entry as a query parameter (encoded) to the uri's existing query.
     */
    public static Uri buildUri(Uri uri, Map<String, String> params) {
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
