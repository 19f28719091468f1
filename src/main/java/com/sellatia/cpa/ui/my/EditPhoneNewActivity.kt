/*
 * Lets the user move their account from the phone number passed in the launch intent to a new one.
 * The send button checks the new number, then asks DataManager for a captcha using the old and new
 * numbers; on success a sixty-second countdown locks that button. The confirm button checks the
 * number and the code, then binds the new phone. On success the user is logged out and sent to
 * AccountLoginActivity with the new number. oldPhone is set in initView, and both requests send
 * it.
 */
package com.sellatia.cpa.ui.my

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.ui.login.AccountLoginActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.InputTextLayout

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class EditPhoneNewActivity : BaseActivity() {

    /**
     * Holds the running countdown subscription, so that a later successful send can cancel the
     * earlier timer before starting its own.
     */
    var mDisposable: Disposable? = null
    var oldPhone: String = ""

    companion object {
        /**
         * Starts the activity itself instead of returning an Intent; the phone extra is read back
         * into oldPhone in initView.
         */
        fun newIntent(context: Context, phone: String) {
            val intent = Intent(context, EditPhoneNewActivity::class.java).apply {
                putExtra("phone", phone)
            }
            context.startActivity(intent)
        }
    }

    /**
     * 校验输入框
     */
    private fun checkInput(): Boolean {
        // Checks run in order: empty phone, illegal phone, then empty code. The first failure
        // shows its own toast and returns false, so only one message appears per click.
        val phone = getPhone()
        if (StringUtils.isEmpty(getPhone())) {
            showToast(R.string.hint_input_phone_number)
            return false
        } else {
            if (!StringUtils.isLegalPhone(phone)) {
                showToast(R.string.error_input_phone_number)
                return false
            } else if (StringUtils.isEmpty(getCode())) {
                showToast(R.string.hint_please_input_ver_code)
                return false
            }
        }
        return true
    }

    /**
     * Same checks as checkInput but without the code, because no code exists yet when a captcha is
     * requested.
     */
    private fun checkPhone(): Boolean {
        val phone = getPhone()
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_input_phone_number)
            return false
        } else {
            if (!StringUtils.isLegalPhone(phone)) {
                showToast(R.string.error_input_phone_number)
                return false
            }
        }
        return true
    }

    private fun getCode(): String {
        return findViewById<InputTextLayout>(R.id.et_ver_code).getInputString()
    }

    private fun getPhone(): String {
        return findViewById<InputTextLayout>(R.id.et_login_phone).getInputString()
    }

    /**
     * 发送验证码
     */
    private fun sendVerCode(phone: String) {
        // Each callback dismisses the loading dialog, so it closes on both success and failure.
        showLoadingDialog()
        DataManager.getInstance().getNewPhoneValidCaptcha(oldPhone, phone).subscribe(object :
            DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                dismissLoadingDialog()
                // The server's msg is shown as a toast, and then the countdown starts.
                sendVerCodeSuccess(response.msg)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
    }

    private fun verification(phone: String, code: String) {
        showLoadingDialog()
        DataManager.getInstance().bindNewPhone(oldPhone, phone, code).subscribe(object :
            DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                dismissLoadingDialog()
                onChangePwdSuccess(response.msg)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message).apply {
                    dismissLoadingDialog()
                }
            }
        })
    }

    override fun initView() {
        // The extra is read here, before any button listener is set, so both requests have
        // oldPhone when they are sent.
        oldPhone = intent.getStringExtra("phone")!!
        getString(R.string.str_edit_phone_number).also { setTitleText(it) }

        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            if (checkPhone()) sendVerCode(getPhone())
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (checkInput()) {
                verification(getPhone(), getCode())
            }
        }
    }

    override fun loadData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_phone_new
    }

    /**
     * 换绑手机号成功
     */
    fun onChangePwdSuccess(msg: String) {
        showToast(msg)
        // Posts a true event tagged tag_change_pwd_success for any screen that listens on that
        // tag.
        postEvent(true, "tag_change_pwd_success")
        // getPhone() still reads the input field here, so the login screen receives the newly
        // bound number along with the FROM_EDIT_PHONE_OR_PWD origin.
        AccountLoginActivity.newIntent(
            this,
            AccountLoginActivity.FROM_EDIT_PHONE_OR_PWD,
            getPhone()
        )
        // Logs out through appModel and then closes this screen.
        appModel.exitLogin()
        finish()
    }

    /**
     * 发送验证码成功
     */
    fun sendVerCodeSuccess(msg: String) {
        showToast(msg)
        // Cancels any earlier countdown, so two timers never write to the same button.
        if (mDisposable != null) {
            mDisposable!!.dispose()
        }
        //发送成功，设置倒计时
        findViewById<TextView>(R.id.tv_send).setTextColor(
            ContextCompat.getColor(
                this@EditPhoneNewActivity, R.color.text_black
            )
        )
        findViewById<TextView>(R.id.tv_send).isEnabled = false
        // intervalRange(0, 60, 0, 1, SECONDS) emits 0 through 59, the first at once and then one
        // each second. The label shows 60 - l, so it counts from (60s) down to (1s).
        mDisposable = Flowable.intervalRange(
            0,
            60,
            0,
            1,
            TimeUnit.SECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { l: Long ->
                findViewById<TextView>(R.id.tv_send).text =
                    getString(R.string.str_re_send) + "(" + (60 - l) + "s)"
            }
            .doOnComplete {
                // Runs after the last tick. It re-enables the button, turns it blue again and
                // removes the seconds suffix from the label.
                findViewById<TextView>(R.id.tv_send).isEnabled = true
                findViewById<TextView>(R.id.tv_send).setTextColor(
                    ContextCompat.getColor(
                        this@EditPhoneNewActivity, R.color.text_blue
                    )
                )
                findViewById<TextView>(R.id.tv_send).text = getString(R.string.str_re_send)
            }.subscribe()
    }
}
