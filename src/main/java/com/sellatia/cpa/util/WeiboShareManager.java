/*
 * Wraps the Weibo SDK to share an image or text from the host Activity, signing in first when the
 * stored token is missing or close to expiry. Each shareBitmap and shareText call builds a
 * WeiboMultiMessage and passes it to share. share either sends it at once or starts authorize and
 * sends it from the listener's onComplete. The SDK reports back through Activity results, so the
 * host must forward onActivityResult here. Share outcomes then reach the callback set by
 * setWbCallBack, or this object's own toast handlers when none is set.
 */
package com.sellatia.cpa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellatia.cpa.MyApplication;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WeiboShareManager implements WbShareCallback {

    public WeiboShareManager(Context context) {
        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The API object is created and registered with the app key, redirect URL and scope list
        // before any authorize or share call uses it.
        mWbAPI = WBAPIFactory.createWBAPI(context);
        mWbAPI.registerApp(context, authInfo);
        // The SDK's authorize, share and callback calls act on the host Activity.
        mActivity = (Activity) context;
    }

    public IWBAPI mWbAPI;

    private final Activity mActivity;

    /**
     * Optional external share listener; while it is null, share results go to this object's toast
     * handlers.
     */
    private WbShareCallback mCallback;

    public void setWbCallBack(WbShareCallback callBack) {
        mCallback = callBack;
    }

    public boolean isAuthed(Context context) {
        Oauth2AccessToken accessToken = AccessTokenHelper.readAccessToken(context);
        // The token must be valid and have more than 15 days (1,296,000 seconds) left, with expiry
        // compared in seconds. For example, a token ending in 10 days leaves 864,000, fails the
        // check and forces a new sign-in.
        if (accessToken.isSessionValid() && accessToken.getExpiresTime() - System.currentTimeMillis() / 1000 > 15 * 24 * 60 * 60) {
            //剩余有效期需超过15天
            return true;
        }
        return false;
    }

    public void startAuth(Context context, WbAuthListener listener) {
        mWbAPI.authorize(mActivity, listener);
    }

    public void shareBitmap(Context context, String path) {
        // The file is decoded at full size, with no scaling options, before being wrapped as an
        // image message.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        shareBitmap(context, bitmap);
    }

    public void shareBitmap(Context context, Bitmap bitmap) {
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        multiMessage.imageObject = imageObject;
        share(context, multiMessage);
    }

    public void shareText(Context context, String text) {
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        multiMessage.textObject = textObject;
        share(context, multiMessage);
    }

    public void share(Context context, WeiboMultiMessage multiMessage) {
        // Without a token good for 15 more days, the message waits for sign-in and is shared only
        // if authorize completes; on error or cancel nothing is shared.
        if (!isAuthed(context)) {
            startAuth(context, new WbAuthListener() {
                @Override
                public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                    mWbAPI.shareMessage(mActivity, multiMessage, false);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            mWbAPI.shareMessage(mActivity, multiMessage, false);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results carrying the sign-in or share request code are handled; anything
        // else returns false so the host can process it.
        if (32973 == requestCode && resultCode == Activity.RESULT_OK) {
            if (null != mWbAPI) {
                mWbAPI.authorizeCallback(mActivity, requestCode, resultCode, data);
                return true;
            }
        } else if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
            if (null != mWbAPI) {
                if (mCallback == null) {
                    mWbAPI.doResultIntent(data, this);
                } else {
                    mWbAPI.doResultIntent(data, mCallback);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onComplete() {
        MyApplication.Companion.getContext().showToast("分享成功");
    }

    @Override
    public void onError(UiError uiError) {
        MyApplication.Companion.getContext().showToast("分享失败");
    }

    @Override
    public void onCancel() {
        MyApplication.Companion.getContext().showToast("取消分享");
    }
}
