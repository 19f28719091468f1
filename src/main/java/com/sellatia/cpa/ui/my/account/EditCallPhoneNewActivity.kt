/*
 * Lets the user replace their contact phone number in two steps: request a verification code for
 * the typed number, then submit the number together with that code. The send button runs
 * checkPhone before sendVerCode, and the confirm button runs checkInput before verification, so a
 * request only goes out once the local checks pass. A successful code request starts a 60-second
 * countdown on the send button, kept in mDisposable so a repeat request can cancel the running
 * one. A successful submit closes the screen. Both server calls show a loading dialog and dismiss
 * it on either outcome, and show the server message as a toast on failure.
 */
package com.sellatia.cpa.ui.my.account

import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.StringUtils
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_edit_phone_new.*

class EditCallPhoneNewActivity : BaseActivity() {

    // Subscription of the resend countdown started in sendVerCodeSuccess; null until the first
    // code request succeeds, and replaced on each later success.
    private var mDisposable: Disposable? = null

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_edit_phone_new
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:initView")
        MonitorTime.start()
        val title = getString(R.string.str_call_phone)
        setTitleText(title)
        // The notice text is hidden on this screen whatever the layout sets.
        val tv_notice = findViewById<TextView>(R.id.tv_notice)
        tv_notice.visibility = View.GONE
        findViewById<TextView>(R.id.tv_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the phone is checked here, since no code is needed to request one.
                if (checkPhone()) {
                    sendVerCode(getPhone())
                }
            }
        })
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the send button, this path also requires a non-empty code.
                if (checkInput()) {
                    verification(getPhone(), getCode())
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneNewActivity", "method:initView")
    }

    fun getMDisposable(): Disposable? {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:getMDisposable")
        MonitorTime.start()
        return mDisposable
    }

    fun setMDisposable(disposable: Disposable?) {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:setMDisposable")
        MonitorTime.start()
        mDisposable = disposable
        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneNewActivity", "method:setMDisposable")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:loadData")
        MonitorTime.start()

        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneNewActivity", "method:loadData")
    }

    // Checks in order for an empty phone, then the phone format, then an empty code, and stops at
    // the first failure with a matching toast; the code is only required to be non-empty, its
    // format is not checked here.
    private fun checkInput(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:checkInput")
        MonitorTime.start()
        val phone = getPhone()
        if (StringUtils.isEmpty(getPhone())) {
            showToast(R.string.hint_input_phone_number)
            return false
        }
        if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        }
        if (StringUtils.isEmpty(getCode())) {
            showToast(R.string.hint_please_input_ver_code)
            return false
        }
        return true
    }

    /**
     * 检查手机号是否合法
     */
    private fun checkPhone(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:checkPhone")
        MonitorTime.start()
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

    private fun getCode(): String {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:getCode")
        MonitorTime.start()
        // Reads the verification code field through the view's getInputString.
        return et_ver_code.getInputString()
    }

    private fun getPhone(): String {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:getPhone")
        MonitorTime.start()
        return et_login_phone.getInputString()
    }

    /**
     * 发送验证码
     */
    private fun sendVerCode(phone: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:sendVerCode")
        MonitorTime.start()
        showLoadingDialog()
        // Asks the server to send a code to phone; on success the server message is shown and the
        // countdown starts via sendVerCodeSuccess.
        DataManager.getInstance().getSetTelephoneCaptcha(phone).subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                dismissLoadingDialog()
                sendVerCodeSuccess(response.msg)
            }

            // On failure the send button stays enabled, so the user can retry at once.
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneNewActivity", "method:sendVerCode")
    }

    /**
     * 校验验证码
     */
    private fun verification(phone: String, code: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:verification")
        MonitorTime.start()
        showLoadingDialog()
        // Sends phone and code together; whether the code matches is decided by the server.
        DataManager.getInstance().setTelephone(phone, code).subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                dismissLoadingDialog()
                // Closing the screen returns to the previous one; no result is passed back.
                finish()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneNewActivity", "method:verification")
    }

    /**
     * 获取验证码成功
     */
    fun sendVerCodeSuccess(msg: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneNewActivity", "method:sendVerCodeSuccess")
        MonitorTime.start()
        showToast(msg)
        // Disposing any running countdown first keeps two timers from writing to the button at the
        // same time.
        if (null != mDisposable) {
            mDisposable?.dispose()
        }
        tv_send.setTextColor(ContextCompat.getColor(this, R.color.text_black))
        // The button stays disabled until the countdown completes, which blocks repeat requests.
        tv_send.isEnabled = false
        // Emits the values 0 through 59, the first at once and then one per second; observeOn
        // moves the text updates to the main thread.
        mDisposable = Flowable.intervalRange(0, 60L, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(object : Consumer<Long> {
                    override fun accept(t: Long) {
                        // The label shows 60 - t, so t = 0 gives (60s) and the last value, t = 59,
                        // gives (1s).
                        findViewById<TextView>(R.id.tv_send).text = getString(R.string.str_re_send) + "(" + (60 - t) + "s)"
                    }
                }).doOnComplete(object : Action {
                    // Runs after the last tick: it re-enables the button and restores the blue
                    // color and the plain resend label.
                    override fun run() {
                        tv_send.isEnabled = true
                        findViewById<TextView>(R.id.tv_send).setTextColor(ContextCompat.getColor(this@EditCallPhoneNewActivity, R.color.text_blue))
                        findViewById<TextView>(R.id.tv_send).text = getString(R.string.str_re_send)
                    }
                }).subscribe()
        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneNewActivity", "method:sendVerCodeSuccess")
    }
}
