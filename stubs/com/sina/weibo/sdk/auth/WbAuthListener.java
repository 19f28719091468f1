// Stand-in for the served Weibo SDK (io.github.sinaweibosdk:core, packages com.sina.weibo.sdk), whose
// native library (sharewind) cannot load under Robolectric: only the members this app calls.
// Told the outcome of authorize.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
