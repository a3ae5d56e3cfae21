/*
 * Pairs a Response with a delay value; both are set in the constructor.
 */
package com.xd.intl.common.entities;

import com.taptap.skynet.okhttp3.Response;

/**
 * 网络检测结果：响应与耗时（毫秒）
 */
public class CheckNetworkResponse {

    public Response response;

    public long delay;

    public CheckNetworkResponse(Response response, long delay) {
        this.response = response;
        this.delay = delay;
    }
}
