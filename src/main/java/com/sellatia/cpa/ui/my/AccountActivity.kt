/*
 * Shows the account security screen, whose rows open the password, phone and call-phone editors.
 * The WeChat row either starts WeChat authorization or, when the cached user already has oauth
 * data, offers to rebind or unbind. loadData fetches the user info, caches it in appModel and
 * refreshes the rows from that cache. Unbinding calls the server and then reloads through
 * loadData, which also closes the loading dialog.
 */
package com.sellatia.cpa.ui.my

import android.view.View
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.ui.my.account.EditCallPhoneOldActivity
import com.sellatia.cpa.util.ToastUtil
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.widget.UserInfoItemView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class AccountActivity : BaseActivity() {

    /**
     * Request codes passed to intentTo for the password and phone editors; the call-phone editor
     * is opened without one.
     */
    companion object {
        const val REQUEST_EDIT_PWD = 1001
        const val REQUEST_EDIT_PHONE = 1002
    }

    override fun initView() {
        setTitleText(R.string.str_account_security)

        findViewById<UserInfoItemView>(R.id.uiv_pwd).setOnClickListener {
            intentTo(EditPwdActivity::class.java, REQUEST_EDIT_PWD)
        }

        findViewById<UserInfoItemView>(R.id.uiv_phone).setOnClickListener {
            intentTo(EditPhoneOldActivity::class.java, REQUEST_EDIT_PHONE)
        }

        findViewById<UserInfoItemView>(R.id.uiv_phone_call).setOnClickListener {
            intentTo(EditCallPhoneOldActivity::class.java)
        }

        findViewById<UserInfoItemView>(R.id.uiv_weixin).setOnClickListener {
            // Decides from the cached user info, so it reflects the last loadData result rather
            // than a fresh server state.
            val oauthDTO = appModel.getUserInfo()?.oauthDTO
            if (oauthDTO != null) {
                showBindWeixinDialog()
            } else {
                goWeiXin()
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_account_setting
    }

    override fun loadData() {
        // On success the loading dialog is closed and the rows are rebuilt from the response.
        DataManager.getInstance().userInfo.subscribe(object : DataHelper.OnResultListener<UserInfoBean> {
            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                dismissLoadingDialog()
                setUserInfo(response.data)
            }

            override fun onFail(code: Int?, message: String?) {

            }

        })
    }

    /**
     * Saves data first, so the WeChat and call-phone checks, which read appModel.getUserInfo(),
     * see the new values; the call-phone row is shown only when vipInfo is present and then shows
     * its telephone.
     */
    private fun setUserInfo(data: UserInfoBean){
        appModel.saveUserInfo(data)
        findViewById<UserInfoItemView>(R.id.uiv_phone).setInfoText(data.phone)

        if (appModel.getUserInfo()?.oauthDTO != null) {
            findViewById<UserInfoItemView>(R.id.uiv_weixin).setInfoText(getString(R.string.str_bound))
        } else {
            findViewById<UserInfoItemView>(R.id.uiv_weixin).setInfoText(getString(R.string.str_not_bind))
        }

        if (appModel.getUserInfo()?.vipInfo != null) {
            findViewById<UserInfoItemView>(R.id.uiv_phone_call).visibility = View.VISIBLE
            findViewById<UserInfoItemView>(R.id.uiv_phone_call).setInfoText("${appModel.getUserInfo()?.vipInfo?.telephone}")
        } else {
            findViewById<UserInfoItemView>(R.id.uiv_phone_call).visibility = View.GONE
        }
    }

    /**
     * The right button starts WeChat authorization again to rebind; the left button unbinds.
     */
    private fun showBindWeixinDialog() {
        CommonConfirmDialog.getBuilder()
                .setTitle("当前已绑定微信:  ${appModel.getUserInfo()?.oauthDTO?.nickName}")
                .setInfo("解除绑定之后将不能用此微信登录")
                .setRightButtonText("重新绑定")
                .setRightButtonOnClick { goWeiXin() }
                .setLeftButtonText("解除绑定")
                .setLeftButtonOnClick { unBindWeiXin() }
                .build().show(supportFragmentManager, "showBindWeixinDialog")
    }

    /**
     * Registers the app with the WeChat API and sends an auth request with the snsapi_userinfo
     * scope; if WeChat is not installed, only a toast is shown. This method does not receive the
     * authorization result.
     */
    private fun goWeiXin() {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (api.isWXAppInstalled) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_login"
            api.sendReq(req)
        } else {
            ToastUtil.showToast(this, getString(R.string.str_weixin_login_start_fail))
        }
    }

    /**
     * On success the loading dialog stays open until loadData succeeds and refreshes the WeChat
     * row; on failure it is closed here.
     */
    private fun unBindWeiXin() {
        showLoadingDialog()
        DataManager.getInstance().unbindWeiXin().subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                showToast(response.msg)
                loadData()
            }

            override fun onFail(code: Int?, message: String?) {
                dismissLoadingDialog()
                showToast(message)
            }
        })
    }
}
