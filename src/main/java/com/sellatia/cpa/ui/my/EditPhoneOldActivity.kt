/*
 * Verifies the user's current phone number with an SMS code before moving on to the new-phone
 * screen. The phone field is prefilled from the stored user info. The send button checks the
 * number, requests a code through DataManager, and on success starts a 60-second countdown that
 * locks the button. The confirm button checks both phone and code, calls the old-phone check, and
 * on success opens EditPhoneNewActivity with the entered phone. A loading dialog is shown for each
 * request and dismissed in both the success and failure callbacks.
 */
package com.sellatia.cpa.ui.my

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.StringUtils

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_edit_phone_old.*

import java.util.concurrent.TimeUnit

class EditPhoneOldActivity: BaseActivity() {
    /**
     * Holds the running countdown subscription so that a later successful send can dispose it
     * before starting a new one; the setter only stores the value.
     */
    var mDisposable: Disposable? = null
        set(disposable){
            field = disposable
        }

    override fun layoutId(): Int {
        return R.layout.activity_edit_phone_old
    }

    override fun initView() {
        val title = getString(R.string.str_ver_account)
        setTitleText(title)

        // User info may be absent, so the phone can be null here.
        val phone = appModel.getUserInfo()?.phone
        et_login_phone.setText(phone)

        tv_send.setOnClickListener {
            if (!checkPhone()) {
                return@setOnClickListener
            }
            sendVerCode(getPhone())
        }

        tv_confirm.setOnClickListener {
            if (checkInput() == false) {
                return@setOnClickListener
            }
            verification(getPhone(), getCode())
        }
    }

    /**
     * Repeats checkPhone's two checks and then also requires a non-empty code; it stops at the
     * first failure and shows only that toast.
     */
    private fun checkInput(): Boolean {
        val phone = getPhone()
        val phoneCaptcha = getCode()
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_input_phone_number)
            return false
        }
        //手机号格式错误
        if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        }
        //验证码
        if (StringUtils.isEmpty(phoneCaptcha)) {
            showToast(R.string.hint_please_input_ver_code)
            return false
        }
        return true
    }

    private fun verification(phone: String, code: String) {
        showLoadingDialog()
        DataManager.getInstance().oldPhoneValid(phone, code)
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    dismissLoadingDialog()
                    onChangePwdSuccess(response.msg)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

            })
    }

    /**
     * Reads the phone field again at this point and hands it to the next screen, then finishes so
     * that Back does not return to this step.
     */
    fun onChangePwdSuccess(msg: String) {
        showToast(msg)
        EditPhoneNewActivity.newIntent(this, getPhone())
        finish()
    }

    private fun getPhone(): String {
        return et_login_phone.getInputString()
    }

    private fun getCode(): String {
        return et_ver_code.getInputString()
    }

    private fun checkPhone(): Boolean {
        val phone = getPhone()
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_input_phone_number)
            return false
        }
        //手机号格式错误
        if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        }

        return true
    }


    override fun loadData() {
    }

    private fun sendVerCode(phone: String) {
        showLoadingDialog()
        DataManager.getInstance().getOldPhoneValidCaptcha(phone)
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    dismissLoadingDialog()
                    sendVerCodeSuccess(response.msg)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

    fun sendVerCodeSuccess(msg: String) {
        showToast(msg)
        // Disposing the previous countdown keeps two timers from writing to tv_send at once.
        if (null != mDisposable) {
            mDisposable?.dispose()
        }
        tv_send.setTextColor(ContextCompat.getColor(this, R.color.text_black))
        tv_send.isEnabled = false
        // 60-second countdown before the code can be requested again
        mDisposable =
            Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    tv_send.text = getString(R.string.str_re_send) + "(" + (60 - it) + "s)"
                }
                .doOnComplete {
                    tv_send?.isEnabled = true
                    tv_send?.setTextColor(ContextCompat.getColor(this, R.color.text_blue))
                    tv_send?.text = getString(R.string.str_re_send)
                }
                .subscribe()
    }
}
