// Stand-in for the served Weibo SDK (io.github.sinaweibosdk:core, packages com.sina.weibo.sdk), whose
// native library (sharewind) cannot load under Robolectric: only the members this app calls.
// The stored sign-in: authorize never succeeds here (no Weibo client), so none is ever stored and
// readAccessToken gives an empty token, which is not a valid session.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenHelper {
    public static Oauth2AccessToken readAccessToken(Context context) {
        return new Oauth2AccessToken();
    }
}
