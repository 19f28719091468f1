// Stand-in for the served Weibo SDK (io.github.sinaweibosdk:core, packages com.sina.weibo.sdk), whose
// native library (sharewind) cannot load under Robolectric: only the members this app calls.
// Weibo's client is not installed here, so authorize reports what the SDK reports then: onError
// with UiError 8001, which the app reads as "Weibo not installed". Nothing is handed to a client:
// shareMessage starts nothing, and no client result ever comes back for authorizeCallback or
// doResultIntent to read.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    private static final int ERROR_NOT_INSTALLED = 8001;

    public static IWBAPI createWBAPI(Context context) {
        return new WithoutClient();
    }

    private static final class WithoutClient implements IWBAPI {
        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
        }

        @Override
        public void authorize(Activity activity, WbAuthListener listener) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "Weibo is not installed"));
            }
        }

        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
        }
    }
}
