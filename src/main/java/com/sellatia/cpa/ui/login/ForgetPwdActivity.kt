/*
 * Drives a password-reset screen in which the user enters a phone number, requests a verification
 * code and submits a new password. Both button clicks go through local validation before calling
 * the presenter. The presenter's callbacks come back through the view methods. A successful code
 * request stores the returned BackUserBean and starts a resend countdown. A successful password
 * change returns to the login screen with the phone number.
 */
package com.sellatia.cpa.ui.login

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseMvpActivity
import com.sellatia.cpa.mvp.bean.BackUserBean
import com.sellatia.cpa.mvp.presenter.ForgetPwdPresenter
import com.sellatia.cpa.mvp.view.ForgetPwdView
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.InputTextLayout

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class ForgetPwdActivity : BaseMvpActivity<ForgetPwdView, ForgetPwdPresenter>(), ForgetPwdView {

    companion object {
        /**
         * Starts the activity directly instead of returning the Intent; initView reads the number
         * back under the same "phone" key.
         */
        fun newIntent(context: Context, phone: String) {
            val intent = Intent(context, ForgetPwdActivity::class.java)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the running countdown; a new code request disposes it first, so two timers never write
     * the same label.
     */
    var mDisposable: Disposable? = null

    /**
     * Set only by sendVerCodeSuccess, so it stays null until a code has been sent, and the extra
     * password rule in checkInput is skipped until then.
     */
    var mBackUserBean: BackUserBean? = null

    override fun onChangePwdSuccess(msg: String) {
        showToast(msg)

        val intent = Intent(this, AccountLoginActivity::class.java)
        // If AccountLoginActivity is already in the back stack, CLEAR_TOP removes the activities
        // above it, including this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("phone", getPhone())
        startActivity(intent)
        finish()
    }

    override fun sendVerCodeSuccess(msg: BackUserBean) {
        mBackUserBean = msg
        showToast("发送成功")

        if (null != mDisposable) {
            mDisposable!!.dispose()
        }

        findViewById<TextView>(R.id.tv_send).setTextColor(ContextCompat.getColor(this, R.color.text_black))
        val tvSend = findViewById<TextView>(R.id.tv_send)
        // With intervalRange(0, 60, 0, 1, SECONDS), ticks t = 0..59 arrive with no initial delay,
        // so the label reads 60s at t = 0 and 1s at t = 59; the button stays disabled until
        // completion.
        tvSend.isEnabled = false
        // 60-second countdown before the code can be resent
        mDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { t -> findViewById<TextView>(R.id.tv_send).text = "${getString(R.string.str_re_send)}(${60 - t}s)" }
                .doOnComplete {
                    // Runs after the 60th tick and restores the enabled state, the blue color and
                    // the plain resend text.
                    val tvSend = findViewById<TextView>(R.id.tv_send)
                    tvSend.isEnabled = true
                    findViewById<TextView>(R.id.tv_send).setTextColor(ContextCompat.getColor(this, R.color.text_blue))
                    findViewById<TextView>(R.id.tv_send).text = getString(R.string.str_re_send)
                }
                .subscribe()

    }

    override fun layoutId(): Int = R.layout.activity_forget_pwd

    override fun createPresenter(): ForgetPwdPresenter = ForgetPwdPresenter()

    override fun initView() {
        val phone = intent.getStringExtra("phone")
        // The field is prefilled only when the caller passed a non-empty number.
        if (!StringUtils.isEmpty(phone)) {
            findViewById<InputTextLayout>(R.id.et_login_phone).setText(phone)
        }
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // Sending a code needs only the phone checks, not the code or password fields.
            if (checkPhone()) {
                (getPresenter() as ForgetPwdPresenter).sendVerCode(getPhone())
            }
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (checkInput()) {
                (getPresenter() as ForgetPwdPresenter).changePwd(getPhone(), getCode(), getPwd())
            }
        }
    }

    override fun loadData() {

    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows; for example, a
     * valid phone with an empty code toasts hint_please_input_ver_code.
     */
    private fun checkInput(): Boolean {
        if (StringUtils.isEmpty(getPhone())) {
            showToast(R.string.hint_input_phone_number)
            return false
        }
        if (!StringUtils.isLegalPhone(getPhone())) {
            showToast(R.string.error_input_phone_number)
            return false
        }
        if (StringUtils.isEmpty(getCode())) {
            showToast(R.string.hint_please_input_ver_code)
            return false
        }

        if (StringUtils.isEmpty(getPwd())) {
            showToast(R.string.hint_input_new_password)
            return false
        }
        if (!StringUtils.isLegalPwdForward(getPwd())) {
            showToast(R.string.error_input_password)
            return false
        }
        // Applies only when the last code request returned isBack true; the password must then
        // pass both the forward and the backward rules.
        if (null != mBackUserBean && mBackUserBean!!.isBack && !StringUtils.isLegalPwdBackward(getPwd())) {
            showToast(getString(R.string.error_back_user_pwd))
            return false
        }
        return true
    }

    private fun checkPhone(): Boolean {
        if (StringUtils.isEmpty(getPhone())) {
            showToast(R.string.hint_input_phone_number)
            return false
        }
        if(!StringUtils.isLegalPhone(getPhone())){
            showToast(R.string.error_input_phone_number)
            return false
        }
        return true
    }

    /**
     * Each getter reads the view's current input at call time rather than caching it.
     */
    private fun getPhone() = findViewById<InputTextLayout>(R.id.et_login_phone).getInputString()

    private fun getCode() = findViewById<InputTextLayout>(R.id.et_ver_code).getInputString()

    private fun getPwd() = findViewById<InputTextLayout>(R.id.et_pwd).getInputString()
}
