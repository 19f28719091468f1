package com.sellatia.baidunetdisk.bean;

import java.io.Serializable;

/**
 * What the OAuth page needs (the app key, client_id); passed to AuthActivity in its Intent.
 */
public class AuthInfo implements Serializable {

    private String appKey;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
