package com.xd.intl.common.net.client.convert;

import com.google.gson.JsonObject;

/**
 * Looks at a response's JSON before it is converted; throws (e.g. XDGError) to fail the call.
 */
public interface RespInterceptor {
    void invoke(JsonObject jsonObject);
}
