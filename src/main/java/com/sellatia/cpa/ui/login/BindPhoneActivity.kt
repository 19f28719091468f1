/*
 * Lets a user who signed in through WeChat bind a phone number to that account. initView reads the
 * WeChat profile passed with the intent and wires the buttons. Send runs checkPhone, then
 * sendVerCode, and on success sendVerCodeSuccess starts a resend countdown. Confirm runs
 * checkInput, then bindPhone, which posts the profile, phone and code, stores the returned access
 * token and closes the screen. The fields userinfo and mDisposable are shared across these steps.
 */
package com.sellatia.cpa.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.TokenBean
import com.sellatia.cpa.mvp.bean.request.WeixinUserinfoRequestBean
import com.sellatia.cpa.mvp.bean.wechat.WeChatUserInfo
import com.sellatia.cpa.util.StringUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseActivity() {

    override fun initView() {
        // The profile is null when the extra is missing, so later reads all go through safe calls.
        userinfo = intent.getSerializableExtra("userinfo") as WeChatUserInfo?
        iv_back.setOnClickListener {
            onBackPressed()
        }
        tv_send.setOnClickListener {
            if (checkPhone()) {
                sendVerCode(getPhone())
            }
        }
        btn_confirm.setOnClickListener {
            if (checkInput()) {
                bindPhone()
            }
        }
        // The number is saved when a code is sent successfully, so it is filled in again on the
        // next visit.
        val lastLoginPhone: String? = appModel.lastLoginPhone
        if (lastLoginPhone != null) {
            et_login_phone.setText(lastLoginPhone)
        }
    }

    // Holds the running countdown so that a new successful send can cancel the previous timer.
    var mDisposable: Disposable? = null
    var userinfo: WeChatUserInfo? = null
    // Only the success callback saves the phone and starts the countdown, so a failed request
    // leaves the button enabled.
    private fun sendVerCode(phone: String?) {
        DataManager.getInstance()
                .bindPhoneCaptcha(phone, userinfo?.unionid)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<Void?>) {
                        sendVerCodeSuccess()
                        showToast(R.string.toast_send_ver_code_success)
                    }
                })
    }

    fun sendVerCodeSuccess() {
        appModel.saveLastLoginPhone(getPhone())
        // Disposing the earlier timer first keeps two countdowns from writing to tv_send at the
        // same time.
        if (null != mDisposable)
            mDisposable?.dispose()
        tv_send.setTextColor(ContextCompat.getColor(this, R.color.text_black))
        tv_send.isEnabled = false
        // 60-second countdown before another code can be requested
        mDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // intervalRange emits 0 through 59, one per second, with the first right away.
                    // A value of 0 shows (60s) and 59 shows (1s), after which completion runs.
                    tv_send.text = getString(R.string.str_re_send) + "(" + (60 - it) + "s)"
                }
                .doOnComplete {
                    // Completion enables the button again and restores its colour and plain label.
                    tv_send.isEnabled = true
                    tv_send.setTextColor(ContextCompat.getColor(this, R.color.text_blue))
                    tv_send.text = getString(R.string.str_re_send)
                }
                .subscribe()

    }

    // The checks run in order: empty phone, then an invalid phone, then an empty code. Only the
    // first failure is shown as a toast.
    private fun checkInput(): Boolean {
        val phone = getPhone()
        if (StringUtils.isEmpty(getPhone())) {
            showToast(R.string.hint_input_phone_number)
            return false
        } else if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        } else if (StringUtils.isEmpty(getCode())) {
            showToast(R.string.hint_please_input_ver_code)
            return false
        }
        return true
    }

    private fun checkPhone(): Boolean {
        val phone = getPhone()
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_input_phone_number)
            return false
        } else if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        }
        return true
    }

    private fun getPhone(): String {
        return et_login_phone.inputString
    }

    private fun getCode(): String? {
        return et_ver_code.inputString
    }

    // The loading dialog is dismissed on both the fail and the success path. On success the token
    // from response.data is saved.
    private fun bindPhone() {
        showLoadingDialog()
        DataManager.getInstance().bindPhone(getWexinUserInfo(), getPhone(), getCode())
                .subscribe(object : DataHelper.OnResultListener<TokenBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<TokenBean>) {
                        showToast("绑定成功")
                        dismissLoadingDialog()
                        finish()
                        appModel.saveAccessToken(response.data.accessToken)
                    }
                })
    }

    // When userinfo is null, every field of the request bean is left null.
    private fun getWexinUserInfo(): WeixinUserinfoRequestBean {
        val bean = WeixinUserinfoRequestBean()
        bean.avatar = userinfo?.headimgurl
        bean.nickName = userinfo?.nickname
        bean.openid = userinfo?.openid
        bean.unionid = userinfo?.unionid
        return bean
    }

    override fun layoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun loadData() {
    }

    // A RESULT_OK from any screen started from here is passed back to the caller, and this screen
    // closes.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * Starts the activity directly and returns nothing.
         */
        fun newIntent(context: Context, userInfo: WeChatUserInfo) {
            val intent = Intent(context, BindPhoneActivity::class.java)
            intent.putExtra("userinfo", userInfo)
            context.startActivity(intent)
        }
    }
}
