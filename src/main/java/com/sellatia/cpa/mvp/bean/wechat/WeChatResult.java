package com.sellatia.cpa.mvp.bean.wechat;

import java.io.Serializable;

/**
 * Reply of WeChat's OAuth code-for-token exchange (/sns/oauth2/access_token); the field names
 * are WeChat's own.
 */
public class WeChatResult implements Serializable {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
