/*
 * Receives WeChat Pay results and reports them, then closes. onCreate and onNewIntent pass the
 * intent to IWXAPI, which calls onResp. onResp logs the whole response bundle and then looks only
 * at responses of type 5. On success it sends a local broadcast for the paying screen. Known error
 * codes get a toast instead, and the activity finishes after every response.
 */
package com.sellatia.cpa.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.logsave.LogSaveManager;
import com.sellatia.logsave.monitor.MonitorTime;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Kept so showToast can cancel the previous toast before showing the next, which keeps only
     * one on screen.
     */
    Toast mToast = null;

    private void showToast(String message){
        LogSaveManager.getInstance().record(Log.INFO,"/WXPayEntryActivity","method:showToast");
        MonitorTime.start();
        if(mToast != null){
            mToast.cancel();
        }
        mToast = Toast.makeText(WXPayEntryActivity.this,message,Toast.LENGTH_SHORT);
        mToast.show();
        MonitorTime.end("com/sellatia/cpa/wxapi/WXPayEntryActivity","method:showToast");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXPayEntryActivity","method:onCreate");
        MonitorTime.start();
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        MonitorTime.end("com/sellatia/cpa/wxapi/WXPayEntryActivity","method:onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXPayEntryActivity","method:onNewIntent");
        MonitorTime.start();
        super.onNewIntent(intent);

        // setIntent keeps getIntent in step with the result now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
        MonitorTime.end("com/sellatia/cpa/wxapi/WXPayEntryActivity","method:onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests get no handling beyond logging and timing.
        LogSaveManager.getInstance().record(Log.INFO,"/WXPayEntryActivity","method:onReq");
        MonitorTime.start();
        MonitorTime.end("com/sellatia/cpa/wxapi/WXPayEntryActivity","method:onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogSaveManager.getInstance().record(Log.INFO,"/WXPayEntryActivity","method:onResp");
        MonitorTime.start();
        Bundle bundle = new Bundle();
        // The response is copied into a Bundle only so all its fields can be logged in one line.
        baseResp.toBundle(bundle);
        LogUtils.dTag("luo","wx pay result="+bundle.toString());
        if(baseResp.getType() == 5){
            if(baseResp.errCode == 0){
                // sendBroadcast returns false when no registered receiver matches the action. In
                // that case the user is asked to go back and reopen the page so it can pick up the
                // paid state.
                boolean isSendSuccess = LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.sellatia.cpa.action.ACTION_WXPAY_SUCCESS"));
                if(!isSendSuccess){
                    showToast("支付成功，请返回后重新进入页面");
                }
            }else if(baseResp.errCode == -2){
                showToast("取消支付");
            }else if(baseResp.errCode == -4){
                showToast("权限验证失败");
            }else if(baseResp.errCode == -6) {
                showToast("支付被禁止");
            }else if(baseResp.errCode == -3){
                showToast("请求支付失败");
            }else if(baseResp.errCode == -5){
                showToast("不支持此操作");
            }
        }

        // Reached for every response type and code, so this activity never stays on screen after a
        // result.
        finish();
        MonitorTime.end("com/sellatia/cpa/wxapi/WXPayEntryActivity","method:onResp");
    }
}
