/*
 * Lets the user change their password with a phone verification code. initView fills in the phone
 * from stored user info and sets up two buttons. The send button checks the phone and asks for a
 * code; the confirm button checks phone, code and password, then calls updatePassword. Both
 * requests show a loading dialog that closes on success or failure. Once a code is sent, a
 * 60-second countdown disables the send button; once the password changes, the user is logged out
 * and the activity finishes.
 */
package com.sellatia.cpa.ui.my

import android.view.View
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

class EditPwdActivity : BaseActivity() {

    /**
     * On failure the server message is shown as a toast; on success the dialog closes first and
     * onChangePwdSuccess shows the response message.
     */
    private fun changePwd(phone: String?, code: String?, pwd: String?) {
        showLoadingDialog()
        DataManager.getInstance().updatePassword(phone, code, pwd).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

            override fun onSuccess(response: BaseResponse<Void?>) {
                dismissLoadingDialog()
                onChangePwdSuccess(response.msg)
            }
        })
    }

    override fun initView() {
        val title = getString(R.string.str_edit_pwd)
        setTitleText(title)

        // If appModel or userInfo is null, null is passed to setText.
        findViewById<InputTextLayout>(R.id.et_login_phone).setText(appModel?.userInfo?.phone)

        findViewById<TextView>(R.id.tv_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only the phone is checked here, so the code and password fields may still be
                // empty when a code is requested.
                if (checkPhone()) {
                    sendVerCode(getPhone())
                }
            }
        })
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (checkInput()) {
                    // The values are read from the fields again after checkInput passes, so they
                    // are the ones it just checked.
                    changePwd(getPhone(), getCode(), getPwd())
                }
            }
        })
    }

    private fun getCode(): String {
        return findViewById<InputTextLayout>(R.id.et_ver_code).inputString
    }

    private fun getPwd(): String {
        return findViewById<InputTextLayout>(R.id.et_pwd).inputString
    }

    private fun getPhone(): String {
        return findViewById<InputTextLayout>(R.id.et_login_phone).inputString
    }

    /**
     * Stops at the first failing rule (empty, then illegal format) after one toast and returns
     * false.
     */
    private fun checkPhone(): Boolean {
        val phone = getPhone()
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_input_phone_number)
            return false
        }
        if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        }
        return true
    }

    /**
     * Checks run in order (phone, then code, then password) and stop at the first failure, so only
     * one toast appears.
     */
    private fun checkInput(): Boolean {
        val phone = getPhone()
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_input_phone_number)
            return false
        }
        if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        }
        val code = getCode()
        if (StringUtils.isEmpty(code)) {
            showToast(R.string.hint_please_input_ver_code)
            return false
        }

        val pwd = getPwd()
        if (StringUtils.isEmpty(pwd)) {
            showToast(R.string.hint_input_password)
            return false
        }
        if (!StringUtils.isLegalPwdForward(pwd)) {
            showToast(R.string.error_input_password)
            return false
        }

        // Returning users have an additional password rule
        val isBack = appModel?.userInfo?.isBack ?: false
        // A missing appModel or userInfo counts as not returning, so only isLegalPwdForward is
        // applied.
        if (isBack && !StringUtils.isLegalPwdBackward(pwd)) {
            showToast(getString(R.string.error_back_user_pwd))
            return false
        }
        return true
    }

    private fun sendVerCode(phone: String?) {
        showLoadingDialog()
        DataManager.getInstance().getUpdatePasswordCaptcha(phone).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

            override fun onSuccess(response: BaseResponse<Void?>) {
                dismissLoadingDialog()
                sendVerCodeSuccess(response.msg)
            }
        })
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_pwd
    }

    override fun loadData() {
    }

    /**
     * Holds the running countdown so a later successful send can dispose it before starting a new
     * one.
     */
    var mDisposable: Disposable? = null
    fun sendVerCodeSuccess(msg: String) {
        showToast(msg)

        // Disposing first stops an older countdown from re-enabling the button or rewriting its
        // label during the new one.
        if (mDisposable != null) {
            mDisposable!!.dispose()
        }
        findViewById<TextView>(R.id.tv_send).setTextColor(ContextCompat.getColor(this, R.color.text_black))
        findViewById<TextView>(R.id.tv_send).isEnabled = false
        // 60-second countdown before the code can be requested again
        mDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { aLong -> findViewById<TextView>(R.id.tv_send).text = getString(R.string.str_re_send) + "(" + (60 - aLong) + "s" + ")" }
                .doOnComplete {
                    // intervalRange emits 0 to 59, one per second, starting at once, so the label
                    // counts from 60s down to 1s; completion follows the value 59 and makes the
                    // button usable again.
                    findViewById<TextView>(R.id.tv_send).isEnabled = true
                    findViewById<TextView>(R.id.tv_send).setTextColor(ContextCompat.getColor(this@EditPwdActivity, R.color.text_blue))
                    findViewById<TextView>(R.id.tv_send).text = getString(R.string.str_re_send)
                }
                .subscribe()
    }

    fun onChangePwdSuccess(msg: String) {
        showToast(msg)
        // The event is posted before the user is logged out and this screen finishes.
        postEvent(true, "tag_change_pwd_success")
        // getPhone is read from the field before exitLogin and finish run.
        AccountLoginActivity.newIntent(this, AccountLoginActivity.FROM_EDIT_PHONE_OR_PWD, getPhone())
        appModel?.exitLogin()
        finish()
    }
}
