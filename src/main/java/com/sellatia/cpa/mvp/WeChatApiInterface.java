/*
 * Retrofit endpoints for the WeChat OAuth web flow: getWeixinAccessToken exchanges an app id,
 * secret and authorization code for a WeChatResult, and userinfo then fetches a WeChatUserInfo
 * with an access token and open id. Both return Calls that run only when executed or enqueued.
 */
package com.sellatia.cpa.mvp;

import com.sellatia.cpa.mvp.bean.wechat.WeChatResult;
import com.sellatia.cpa.mvp.bean.wechat.WeChatUserInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeChatApiInterface {

    @GET("/sns/oauth2/access_token")
    Call<WeChatResult> getWeixinAccessToken(@Query("appid") String appId,
                                            @Query("secret") String secret,
                                            @Query("code") String code,
                                            @Query("grant_type") String grantType
                                            );

    @GET("/sns/userinfo")
    Call<WeChatUserInfo> userinfo(@Query("access_token") String accessToken,
                                       @Query("openid") String openId
                                       );
}
