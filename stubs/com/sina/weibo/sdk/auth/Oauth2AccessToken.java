// Stand-in for the served Weibo SDK (io.github.sinaweibosdk:core, packages com.sina.weibo.sdk), whose
// native library (sharewind) cannot load under Robolectric: only the members this app calls.
// A sign-in's token; valid while it has a token and its expiry (in seconds) is still ahead.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String accessToken;
    private long expiresTime; // seconds since the epoch

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && expiresTime > System.currentTimeMillis() / 1000;
    }
}
