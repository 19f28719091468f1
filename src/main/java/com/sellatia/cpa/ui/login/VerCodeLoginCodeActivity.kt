/*
 * Second step of phone-code login: shows the number a code was sent to, submits the entered code
 * through the presenter and offers a throttled resend. Opening the screen and each successful
 * resend restart a 60-second lockout on the resend label. A complete code triggers the login
 * request. A failure clears the field for another try, and success closes the screen with
 * RESULT_OK.
 */
package com.sellatia.cpa.ui.login

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jkb.vcedittext.VerificationAction
import com.jkb.vcedittext.VerificationCodeEditText
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseMvpActivity
import com.sellatia.cpa.mvp.bean.TokenBean
import com.sellatia.cpa.mvp.presenter.LoginPresenter
import com.sellatia.cpa.mvp.view.LoginView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

class VerCodeLoginCodeActivity : BaseMvpActivity<LoginView, LoginPresenter>(), LoginView {
    /**
     * Read from the "phone" extra; resend and login use it with !!, so the screen must be started
     * with that extra or those calls throw.
     */
    var phone: String? = null
    /**
     * Kept so a restart can stop the previous timer before a new one writes to the same label.
     */
    var mDisposable: Disposable? = null

    override fun layoutId(): Int = R.layout.activity_ver_code_login_code

    override fun initView() {

        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }

        phone = intent.getStringExtra("phone")

        findViewById<TextView>(R.id.tv_re_send).setOnClickListener(View.OnClickListener {
            (presenter as LoginPresenter).sendVerCode(this.phone!!)
        })

        findViewById<TextView>(R.id.tv_notice).setText(getString(R.string.str_ver_code_already_send_to) + phone)

        changeSendText()

        findViewById<VerificationCodeEditText>(R.id.et_ver_code).setOnVerificationCodeChangedListener(object : VerificationAction.OnVerificationCodeChangedListener {
            override fun onVerCodeChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Fires once the widget holds a full code; the outcome comes back through
            // onLoginSuccess or onError.
            override fun onInputCompleted(s: CharSequence?) {
                (presenter as LoginPresenter).loginWithPhoneCode(phone!!, s.toString())

                hideKeyboard(findViewById(R.id.et_ver_code))
            }
        })
    }

    override fun loadData() {

    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    fun hideKeyboard(view: View) {
        try {
            // Any failure here, including a failed cast, is printed and swallowed rather than
            // rethrown.
            val inputMethodManager: InputMethodManager? = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Disables the resend button and counts down 60 seconds before re-enabling it
    private fun changeSendText() {
        // Stopping the old timer first keeps two countdowns from updating the label at once after
        // a resend.
        if (mDisposable != null) {
            mDisposable?.dispose()
        }

        findViewById<TextView>(R.id.tv_re_send).setTextColor(ContextCompat.getColor(this, R.color.text_black))
        findViewById<TextView>(R.id.tv_re_send).isEnabled = false

        // Emits 0 through 59, the first at once and then one per second; 60 - it turns these into
        // 60s down to 1s, e.g. it = 0 shows (60s) and it = 59 shows (1s). Ticks are moved to the
        // main thread because they touch views.
        mDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Consumer {
                findViewById<TextView>(R.id.tv_re_send).text = (getString(R.string.str_re_send) + "(" + (60 - it) + "s)")
            })
            .doOnComplete(Action {
                findViewById<TextView>(R.id.tv_re_send).isEnabled = true
                findViewById<TextView>(R.id.tv_re_send).setTextColor(ContextCompat.getColor(this, R.color.text_blue))
                findViewById<TextView>(R.id.tv_re_send).text = getString(R.string.str_re_send)
            })
            .subscribe()
    }

    override fun sendVerCodeSuccess() {
        showToast(R.string.toast_send_ver_code_success)

        // Each successful resend restarts the full 60-second lockout.
        changeSendText()
    }

    override fun onError(result: String?) {
        super.onError(result)
        // Clearing the field lets the user type a fresh code after a failed request.
        findViewById<VerificationCodeEditText>(R.id.et_ver_code).setText("")
    }

    override fun onLoginSuccess(userInfo: TokenBean) {
        hideKeyboard(findViewById(R.id.et_ver_code))

        // RESULT_OK tells the phone-entry screen to finish as well.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }
}
