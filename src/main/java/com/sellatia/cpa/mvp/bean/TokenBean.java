package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

/**
 * Result of every login call: the access token the app stores and sends with later requests.
 */
public class TokenBean implements Serializable {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
