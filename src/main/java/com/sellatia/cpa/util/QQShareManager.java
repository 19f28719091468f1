/*
 * Wraps the Tencent QQ SDK to share text, local images or Qzone images from one activity. The
 * constructor creates the Tencent instance. Each share method fills a Bundle with a request type
 * and content, and shareQQ adds title, summary and app name before calling shareToQQ. Every share
 * first checks that QQ is installed, and shows a toast instead when it is not. When the caller
 * passes no listener this object receives the callbacks, and only a completed share reacts, with a
 * toast and a share_success event.
 */
package com.sellatia.cpa.util;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.event.ShareSuccessEvent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class QQShareManager implements IUiListener {
    private Activity mAct;
    private Tencent mTencent;


    public QQShareManager(Activity act) {
        mAct = act;
        // From API level 30 the SDK is given the app's file provider authority, which is the
        // package name plus ".fileProvider".
        if(Build.VERSION.SDK_INT>= 30) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", act, act.getPackageName()+".fileProvider");
        }else{
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", act);
        }
    }

    public boolean isInstall(){
        return mTencent.isQQInstalled(mAct);
    }
    /**
     * 分享纯文本内容
     *
     * @param title   标题
     * @param summary 摘要
     */
    public void shareQQText(String title, String summary, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        shareQQ(params, title, summary, listener);
    }

    /**
     * 仅分享一张图片
     *
     * @param imageLocalUrl 本地图片路径
     * @param title         标题
     * @param summary       摘要
     */

    public void shareQQImg(String imageLocalUrl, String title, String summary, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imageLocalUrl);
        shareQQ(params, title, summary, listener);
    }

    /**
     * 以默认类型分享带图片的内容
     *
     * @param imageLocalUrl 图片路径
     */
    public void shareQQUrl(String imageLocalUrl, String title, String summary, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", imageLocalUrl);
        params.putInt("req_type", 1);
        // Uses the same request type as plain text and adds only the local image path.
        shareQQ(params, title, summary, listener);
    }

    private void shareQQ(Bundle params, String title, String summary, IUiListener listener) {
        if (!isInstall()) {
            MyApplication.getContext().showToast("请安装或升级QQ到最新版本");
            return;
        }
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("appName", "斩六将CPA");
        if (listener == null) {
            // Falling back to this object makes onComplete show the success toast and post the
            // event.
            mTencent.shareToQQ(mAct, params, this);
        } else {
            mTencent.shareToQQ(mAct, params, listener);
        }
    }

    public void shareImgQzone(String imageUrl, IUiListener listener) {
        if (!isInstall()) {
            MyApplication.getContext().showToast("请安装或升级QQ到最新版本");
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 3);
        ArrayList<String> imageUrlList = new ArrayList<>();
        imageUrlList.add(imageUrl);
        // Qzone takes a list of image URLs, which here holds only the one given.
        params.putStringArrayList("imageUrl", imageUrlList);
        params.putString("appName", "斩六将CPA");
        if (listener == null) {
            mTencent.publishToQzone(mAct, params, this);
        } else {
            mTencent.publishToQzone(mAct, params, listener);
        }

    }


    @Override
    public void onComplete(Object response) {
        MyApplication.getContext().showToast("分享成功");
        // The ShareSuccessEvent carries 3 and is posted under the tag share_success, so only
        // subscribers of that tag receive it.
        EventBus.getDefault().post(new ShareSuccessEvent(3), "share_success");
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int i) {

    }
}
