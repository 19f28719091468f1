// Stand-in for the served Weibo SDK (io.github.sinaweibosdk:core, packages com.sina.weibo.sdk), whose
// native library (sharewind) cannot load under Robolectric: only the members this app calls.
// The app's registration (app key, redirect URL, scope); without a Weibo client nothing reads it.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
