package com.xd.intl.common.net.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.taptap.skynet.retrofit2.http.Query;
import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;

/**
 * 核心服务接口
 */
public interface TDSGlobalCoreService {

    /**
     * 服务端配置（带通用参数，由 CommonQueriesRewriteInterceptor 添加）
     */
    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    /**
     * 服务端配置（无设备信息，只带 clientId、语言和目标国家/地区；空值不发送）
     */
    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchConfigWithoutCommonParams(@Query("clientId") String clientId,
                                                               @Query("sdkLang") String sdkLang,
                                                               @Query("countryCode") String countryCode);

    /**
     * 上传协议确认
     */
    @POST("/api/init/v1/agreement/confirm")
    Observable<AgreementConfirmResult> uploadAgreementConfirm(@Body AgreementConfirmParam param);
}
