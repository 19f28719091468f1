/*
 * Carries a WeChat user's openid, nickname, avatar link and unionid for a user-info request.
 */
package com.sellatia.cpa.mvp.bean.request;

public class WeixinUserinfoRequestBean {

    /**
     * openid
     */
    public String openid;
    /**
     * 用户昵称
     */
    public String nickName;
    /**
     * 用户头像图片链接
     */
    public String avatar;

    public String unionid;
}
