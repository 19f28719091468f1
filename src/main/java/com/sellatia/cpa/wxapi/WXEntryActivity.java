/*
 * Receives WeChat SDK callbacks for login authorization and sharing, then finishes. onCreate and
 * onNewIntent hand the intent to IWXAPI, which reports results through onResp. A successful login
 * response sends its code through getWeixinAccessToken and then getUserInfo. If a user is already
 * logged in, the chain ends in weChatReBind; otherwise it ends in weChatLogin. Each step is
 * asynchronous and ends by dismissing the loading dialog and/or finishing the activity. Failures
 * go out on EventBus under the tag "weixin_auth_fail" via onAuthFail, and share success goes out
 * under "share_success". Every method records a log entry and timing through LogSaveManager and
 * MonitorTime.
 */
package com.sellatia.cpa.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.R;
import com.sellatia.cpa.event.ShareSuccessEvent;
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.TokenBean;
import com.sellatia.cpa.mvp.bean.request.WeixinUserinfoRequestBean;
import com.sellatia.cpa.mvp.bean.wechat.WeChatResult;
import com.sellatia.cpa.mvp.bean.wechat.WeChatUserInfo;
import com.sellatia.cpa.ui.login.BindPhoneActivity;
import com.sellatia.cpa.util.StringUtils;
import com.sellatia.cpa.util.dialog.LoadingDialog;
import com.sellatia.logsave.LogSaveManager;
import com.sellatia.logsave.monitor.MonitorTime;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import es.dmoral.toasty.Toasty;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static final String TAG = "weix";
    // BaseResp.getType() values for auth and share responses
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    /**
     * Created in onCreate; onNewIntent depends on it already existing.
     */
    private IWXAPI api;
    /**
     * Read from the launching intent's "from" extra, defaulting to 0.
     */
    int from = 0;

    /**
     * Holds the most recently shown dialog; showLoadingDialog replaces it, and it stays null if
     * the activity was finishing when onCreate ran.
     */
    LoadingDialog mLoadingDialog = null;

    private void dismissLoadingDialog() {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:dismissLoadingDialog");
        MonitorTime.start();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:dismissLoadingDialog");
    }

    /**
     * Second step of login. It requests the WeChat profile with the access token and openid from
     * the token exchange. The login state of MyApplication then picks which server call receives
     * the profile.
     */
    private void getUserInfo(WeChatResult weChatResult) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:getUserInfo");
        MonitorTime.start();
        DataManager.getInstance()
                .userinfo(weChatResult.getAccess_token(), weChatResult.getOpenid())
                .enqueue(new Callback<WeChatUserInfo>() {
                    @Override
                    public void onResponse(Call<WeChatUserInfo> call, Response<WeChatUserInfo> response) {
                        // Only the HTTP status is checked; the body is passed on without a null
                        // check.
                        if (response.code() == 200) {
                            WeChatUserInfo weChatUserInfo = response.body();
                            if(MyApplication.Companion.getContext().isLogin()){
                                weChatReBind(weChatUserInfo);
                            }else {
                                weChatLogin(weChatUserInfo);
                            }
                        } else {
                            onAuthFail(response.message());
                            showToast("微信授权失败，请重试");
                            finish();
                        }
                    }

                    // Network or parsing failure: the dialog is closed and the activity finished
                    // before listeners hear of the failure.
                    @Override
                    public void onFailure(Call<WeChatUserInfo> call, Throwable t) {
                        dismissLoadingDialog();
                        finish();
                        t.printStackTrace();
                        onAuthFail(t.getMessage());
                    }
                });
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:getUserInfo");
    }

    /**
     * First step of login. It exchanges the one-time authorization code for an access token using
     * the "authorization_code" grant, then chains into getUserInfo on HTTP 200.
     */
    private void getWeixinAccessToken(String code) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:getWeixinAccessToken");
        MonitorTime.start();
        DataManager.getInstance().getWeixinAccessToken("YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET",code,"authorization_code")
                .enqueue(new Callback<WeChatResult>() {
                    @Override
                    public void onResponse(Call<WeChatResult> call, Response<WeChatResult> response) {
                        if (response.code() == 200) {
                            WeChatResult weChatResult = response.body();
                            getUserInfo(weChatResult);
                        } else {
                            onAuthFail(response.message());
                            showToast("微信授权失败，请重试");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<WeChatResult> call, Throwable t) {
                        showToast("微信授权失败，请重试");
                        dismissLoadingDialog();
                        onAuthFail(t.getMessage());
                        finish();
                        t.printStackTrace();
                    }
                });
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:getWeixinAccessToken");
    }

    /**
     * Copies avatar, nickname, openid and unionid from the WeChat profile into the request body
     * that weChatReBind sends.
     */
    private WeixinUserinfoRequestBean getWexinUserInfo(WeChatUserInfo weChatUserInfo) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:getWexinUserInfo");
        MonitorTime.start();
        WeixinUserinfoRequestBean requestBean = new WeixinUserinfoRequestBean();
        requestBean.avatar = weChatUserInfo.getHeadimgurl();
        requestBean.nickName = weChatUserInfo.getNickname();
        requestBean.openid = weChatUserInfo.getOpenid();
        requestBean.unionid = weChatUserInfo.getUnionid();
        return requestBean;
    }

    /**
     * Hands the WeChat profile to BindPhoneActivity so the phone binding can proceed there, then
     * closes this activity.
     */
    private void goBindPhoneActivity(WeChatUserInfo weChatUserInfo) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:goBindPhoneActivity");
        MonitorTime.start();
        BindPhoneActivity.Companion.newIntent(WXEntryActivity.this,weChatUserInfo);
        finish();
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:goBindPhoneActivity");
    }

    /**
     * An empty message is replaced with the default failure text, so subscribers to
     * "weixin_auth_fail" always receive a non-empty string.
     */
    private void onAuthFail(String message) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:onAuthFail");
        MonitorTime.start();
        if (StringUtils.isEmpty(message)) {
            message = "微信授权失败，请重试";
        }
        EventBus.getDefault().post(message, "weixin_auth_fail");
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:onAuthFail");
    }

    /**
     * Skips the dialog when the activity is already finishing or destroyed, since it would be
     * adding a dialog fragment to an activity that is going away. Otherwise it first dismisses any
     * earlier dialog so two are never stacked.
     */
    private void showLoadingDialog() {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:showLoadingDialog");
        MonitorTime.start();
        if (isDestroyed() || isFinishing()) {
        } else {
            //有必要在加载之前先dismiss一下
            dismissLoadingDialog();

            mLoadingDialog = new LoadingDialog();
            mLoadingDialog.show(getSupportFragmentManager(), "showLoadingDialog");
        }
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:showLoadingDialog");
    }

    private void showLog(String s) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:showLog");
        MonitorTime.start();
        LogUtils.dTag(TAG, s);
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:showLog");
    }

    /**
     * Posts to the UI thread so it can be called from any callback thread; null or empty messages
     * show nothing.
     */
    private void showToast(final String message) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:showToast");
        MonitorTime.start();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(message)) {
                    Toasty.normal(WXEntryActivity.this, message).show();
                }
            }
        });
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:showToast");
    }

    /**
     * Logs in on the server with the WeChat profile. On success the returned access token is saved
     * in MyApplication. On failure, code 20016 means no phone is bound, so the user is sent to
     * BindPhoneActivity; any other failure shows the server message.
     */
    private void weChatLogin(WeChatUserInfo weChatUserInfo) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:weChatLogin");
        MonitorTime.start();
        DataManager.getInstance().loginByWeiChat(weChatUserInfo).subscribe(new DataHelper.OnResultListener<TokenBean>() {
            @Override
            public void onFail(Integer code, String message) {
                dismissLoadingDialog();
                // code is an Integer unboxed for this comparison, so a null code would throw
                // NullPointerException.
                if (code == 20016) {
                    showToast("您未绑定手机号，请绑定");
                    goBindPhoneActivity(weChatUserInfo);
                } else {
                    showToast(message);
                }
                finish();
            }

            @Override
            public void onSuccess(BaseResponse<TokenBean> result) {
                showToast("登录成功！");
                // Assumes the response carries data; a null getData() would throw here before the
                // dialog is dismissed.
                MyApplication.Companion.getContext().saveAccessToken(result.getData().getAccessToken());
                dismissLoadingDialog();
                finish();
            }
        });
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:weChatLogin");
    }

    /**
     * Used when a user is already logged in: links this WeChat account to them, then shows the
     * server's message whether it succeeds or fails.
     */
    private void weChatReBind(WeChatUserInfo weChatUserInfo) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:weChatReBind");
        MonitorTime.start();
        DataManager.getInstance().rebindWeiXin(getWexinUserInfo(weChatUserInfo)).subscribe(new DataHelper.OnResultListener<Void>() {
            @Override
            public void onFail(Integer code, String message) {
                dismissLoadingDialog();
                showToast(message);
                finish();
            }

            @Override
            public void onSuccess(BaseResponse<Void> result) {
                showToast(result.getMsg());
                dismissLoadingDialog();
                finish();
            }
        });
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:weChatReBind");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:onCreate");
        MonitorTime.start();
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
        from = getIntent().getIntExtra("from",0);
        // If handling the intent already finished the activity, showLoadingDialog's isFinishing
        // check skips the dialog.
        showLoadingDialog();
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:onCreate");
    }

    @Override
    protected void onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:onDestroy");
        MonitorTime.start();
        super.onDestroy();
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:onDestroy");
    }

    /**
     * A result arriving while this activity instance still exists comes here. setIntent makes
     * getIntent return the newest intent, and the SDK handles it just as in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:onNewIntent");
        MonitorTime.start();
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:onNewIntent");
    }

    /**
     * Requests from WeChat are only logged; no reply is sent.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:onReq");
        MonitorTime.start();
        showLog("baseReq type=" + baseReq.getType());
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:onReq");
    }

    /**
     * errCode 0 means success; the type then tells auth from share using the two constants above.
     * The cast to SendAuth.Resp relies on type 1 being an auth response.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXEntryActivity","method:onResp");
        MonitorTime.start();
        showLog("onResp：" + baseResp.errCode);
        showLog("onResp getType：" + baseResp.getType());
        if (baseResp.errCode == 0) {
            switch (baseResp.getType()) {
                case RETURN_MSG_TYPE_LOGIN:
                    SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                    String code = resp.code;
                    getWeixinAccessToken(code);
                    break;
                case RETURN_MSG_TYPE_SHARE:
                    finish();
                    showToast(getString(R.string.str_share_success));
                    // Subscribers to "share_success" receive a ShareSuccessEvent built with 1.
                    EventBus.getDefault().post(new ShareSuccessEvent(1), "share_success");
                    break;
                default:
                    finish();
                    break;
            }
        } else {
            // Any non-zero errCode takes this path, including failed or cancelled shares, so those
            // also post to "weixin_auth_fail".
            if (!TextUtils.isEmpty(baseResp.errStr)) {
                showToast(baseResp.errStr);
            }
            onAuthFail(baseResp.errStr);
            finish();
        }
        MonitorTime.end("com/sellatia/cpa/wxapi/WXEntryActivity","method:onResp");
    }
}
