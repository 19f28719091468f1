/*
 * Carries one WeChat user's identifiers, nickname and avatar link as four strings; each getter and
 * setter stores or returns the value unchanged, with no checks, so a field the reply lacked stays
 * null.
 */
package com.sellatia.cpa.mvp.bean.wechat;

import java.io.Serializable;

/**
 * WeChat profile from /sns/userinfo; passed between screens as an Intent extra, hence
 * Serializable.
 */
public class WeChatUserInfo implements Serializable {

    private String openid;
    private String unionid;
    private String nickname;
    /**
     * The avatar address is kept as received; nothing here loads or checks it.
     */
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
