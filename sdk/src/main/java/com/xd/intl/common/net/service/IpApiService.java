package com.xd.intl.common.net.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.GET;

/**
 * IP 地区查询
 */
public interface IpApiService {

    /**
     * 按请求的 IP 返回地区信息（JSON 原文）
     */
    @GET("/json")
    Observable<String> getAreaInformation();
}
