/*
 * Declares the account endpoints; each method returns an Observable of the parsed response. signIn
 * posts the token and sends the event session id as a query parameter. bind posts a whole
 * SignInToken, while unbind posts only the numeric type.
 */
package com.xd.intl.account.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.taptap.skynet.retrofit2.http.Query;
import com.xd.intl.account.bean.BindItemBean;
import com.xd.intl.account.bean.BindStatusBean;
import com.xd.intl.account.bean.UnbindTypeBean;
import com.xd.intl.account.entity.SignInToken;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;

import java.util.List;

/**
 * 账号接口，除登录外都以当前 Access Token 签名（见 CommonQueriesRewriteInterceptor）
 */
public interface AccountService {

    /**
     * 用第三方凭证登录，换取 Access Token
     */
    @POST("account/v1/signIn")
    Observable<XDAccessToken> signIn(@Body SignInToken token, @Query("eventSessionId") String uuid);

    @GET("account/v1/user")
    Observable<XDGUser> getUserInfo();

    @GET("account/v1/bindList")
    Observable<List<BindItemBean>> getBindAccountStatus();

    @POST("account/v1/bind")
    Observable<BindStatusBean> bindAccount(@Body SignInToken token);

    @POST("account/v1/unbind")
    Observable<BindStatusBean> unbindAccount(@Body UnbindTypeBean typeBean);

    @GET("account/v1/sessionToken")
    Observable<TapSessionToken> connectTDSServer();
}
