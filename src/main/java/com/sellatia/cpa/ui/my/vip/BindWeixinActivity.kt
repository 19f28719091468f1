/*
 * Handles the WeChat-binding step of claiming a membership and passes the VipActiveBean it
 * receives on to AdmissionDataActivity. loadData fetches the user info and saves it to appModel.
 * If the account already has oauthDTO set, goNextPage forwards the same request data and finishes
 * this screen. Otherwise the next button starts WeChat authorization. If WeChat refuses the
 * request, or a "weixin_auth_fail" event arrives, binding falls back to
 * AppUtils.goWeixinXCX2BindWX with the stored phone number.
 */
package com.sellatia.cpa.ui.my.vip

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.bean.request.VipActiveBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.ToastUtil
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.simple.eventbus.Subscriber

/**
 * 领取会员
 */
class BindWeixinActivity : BaseActivity() {

    /**
     * Filled from the intent in initView. It stays nullable so that goNextPage does nothing while
     * it is unset.
     */
    var requestData: VipActiveBean? = null

    companion object {

        /**
         * 启动
         */
        fun newIntent(context: Context, requestData: VipActiveBean) {
            val intent = Intent(context, BindWeixinActivity::class.java)
            // Passed as a Serializable extra, which initView reads back with getSerializableExtra
            // and a cast.
            intent.putExtra("requestData", requestData)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/BindWeixinActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_bind_weixin
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/BindWeixinActivity", "method:loadData")
        MonitorTime.start()

        // onFail is empty, so a failed request leaves the screen as it is, waiting for the user to
        // bind manually.
        DataManager.getInstance().userInfo
            .subscribe(object : DataHelper.OnResultListener<UserInfoBean> {
                override fun onFail(code: Int?, message: String?) {
                }

                override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                    dismissLoadingDialog()
                    // The saved info is what goWeiXin and authFail later read the phone number
                    // from.
                    appModel.saveUserInfo(response.data)
                    if (response.data.oauthDTO != null) {// 已绑定微信
                        goNextPage()
                    }
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/BindWeixinActivity", "method:loadData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/BindWeixinActivity", "method:initView")
        MonitorTime.start()
        setTitleText(R.string.str_bind_weixin)

        // The cast throws if the extra is missing or of another type.
        requestData = intent.getSerializableExtra("requestData") as VipActiveBean

        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goWeiXin()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/BindWeixinActivity", "method:initView")
    }

    private fun goNextPage() {
        LogSaveManager.getInstance().record(Log.INFO, "/BindWeixinActivity", "method:goNextPage")
        MonitorTime.start()
        // Without request data there is nothing to forward, so the screen stays open.
        if (requestData != null) {
            AdmissionDataActivity.newIntent(this, requestData!!)
            finish()
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/BindWeixinActivity", "method:goNextPage")
    }

    /**
     * 查看微信是否安装，已安装则发起微信授权
     */
    private fun goWeiXin() {
        LogSaveManager.getInstance().record(Log.INFO, "/BindWeixinActivity", "method:goWeiXin")
        MonitorTime.start()
        // A new API object is created and registered on every tap of the next button.
        val wxapi = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID", true)
        wxapi.registerApp("WEIXIN_APP_ID")
        if (wxapi.isWXAppInstalled) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_login"
            // When sendReq returns false, the mini-program route is used instead; the phone number
            // may be null if the user info has not loaded.
            if (!wxapi.sendReq(req)) {
                AppUtils.goWeixinXCX2BindWX(this, appModel.userInfo?.phone)
            }
        } else {
            // Without WeChat installed the user only sees a toast, and neither authorization route
            // is tried.
            ToastUtil.showToast(this, getString(R.string.str_weixin_login_start_fail))
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/BindWeixinActivity", "method:goWeiXin")
    }

    /**
     * 微信授权失败，改用小程序绑定
     */
    @Subscriber(tag = "weixin_auth_fail")
    fun authFail(msg: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/BindWeixinActivity", "method:authFail")
        MonitorTime.start()
        // Runs for events posted with the "weixin_auth_fail" tag; the message itself is ignored.
        AppUtils.goWeixinXCX2BindWX(this, appModel.userInfo?.phone)
        MonitorTime.end("com/sellatia/cpa/ui/my/vip/BindWeixinActivity", "method:authFail")
    }
}
