/*
 * Runs the phone-and-password login screen. initView pre-fills the phone field and wires the login
 * button through checkInput to the presenter's loginWithAccountAndPwd. The presenter answers
 * through the LoginView callbacks. On success the phone is saved and the screen finishes with
 * RESULT_OK, and an OK result from any screen started from here closes it the same way. The phone
 * and pwd properties read the input widgets live on every access, so validation and login always
 * see the current text. The from value chosen by the caller only changes what happens on back
 * press.
 */
package com.sellatia.cpa.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseMvpActivity
import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.mvp.bean.TokenBean
import com.sellatia.cpa.mvp.presenter.LoginPresenter
import com.sellatia.cpa.mvp.view.LoginView
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.BottomAgreeView
import com.sellatia.cpa.widget.InputTextLayout
import com.sellatia.cpa.widget.LoginBottomSwitchWayView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class AccountLoginActivity : BaseMvpActivity<LoginView, LoginPresenter>(), LoginView {

    /**
     * Set from the "from" extra, defaulting to 0. Only FROM_EDIT_PHONE_OR_PWD changes back-press
     * behaviour.
     */
    var from: Int = 0
      get()  {
         LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:getFrom")
        MonitorTime.start()
        return field
         }
        set(value)  {
         LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:setFrom")
        MonitorTime.start()
        field = value

            MonitorTime.end("com/sellatia/cpa/ui/login/AccountLoginActivity", "method:setFrom")
        }

    /**
     * Password login sends no verification code, so this LoginView callback does nothing here.
     */
    override fun sendVerCodeSuccess() {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:sendVerCodeSuccess")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/login/AccountLoginActivity", "method:sendVerCodeSuccess")
    }

    override fun onLoginSuccess(userInfo: TokenBean) {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:onLoginSuccess")
        MonitorTime.start()
        // Reads the phone input at the time of success and stores it as the default for the next
        // visit.
        appModel.saveLastLoginPhone(phone)
        setResult(Activity.RESULT_OK)
        finish()

            MonitorTime.end("com/sellatia/cpa/ui/login/AccountLoginActivity", "method:onLoginSuccess")
    }

    /**
     * Delegates to createLoginPresenter, which builds a new LoginPresenter on every call.
     */
    override fun createPresenter(): LoginPresenter {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:createPresenter")
        MonitorTime.start()
        return createLoginPresenter()

    }

     fun createLoginPresenter(): LoginPresenter {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:createPresenter")
        MonitorTime.start()
        return LoginPresenter()

    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/login/AccountLoginActivity", "method:loadData")

    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_account_login
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:initView")
        MonitorTime.start()
        // This local shadows the phone property. If the extra is missing or empty, it falls back
        // to the last saved login phone.
        var phone = intent.getStringExtra("phone")
        from = intent.getIntExtra("from", 0)
        if (StringUtils.isEmpty(phone))
            phone = appModel.lastLoginPhone
        // Leaves the field untouched when neither source has a phone.
        if (!StringUtils.isEmpty(phone)) findViewById<InputTextLayout>(R.id.et_login_phone).setText(phone)
        findViewById<LoginBottomSwitchWayView>(R.id.login_switch_view).showPhoneVerLogin()
        findViewById<Button>(R.id.btn_login).setOnClickListener { if (checkInput()) (presenter as LoginPresenter).loginWithAccountAndPwd(this@AccountLoginActivity.phone, pwd) }
        // Passes the phone currently in the input field to the forgot-password screen.
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener { ForgetPwdActivity.newIntent(this, this@AccountLoginActivity.phone) }

            MonitorTime.end("com/sellatia/cpa/ui/login/AccountLoginActivity", "method:initView")
    }

    /**
     * Checks run in order and stop at the first failure with its toast. For example, a valid phone
     * with an empty password shows hint_input_password and never reaches the agreement check.
     */
    private fun checkInput(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:checkInput")
        MonitorTime.start()
        // Copies each getter into a local, so the phone and password inputs are each read only
        // once.
        val phone = phone
        val pwd = pwd
        if (StringUtils.isEmpty(phone)) {
            showToast(R.string.hint_input_phone_number)
            return false
        } else if (!StringUtils.isLegalPhone(phone)) {
            showToast(R.string.error_input_phone_number)
            return false
        } else if (StringUtils.isEmpty(pwd)) {
            showToast(R.string.hint_input_password)
            return false
        } else if (!StringUtils.isLegalPwdForward(pwd)) {
            showToast(R.string.error_input_password)
            return false
        }
        // The agreement box is checked last, only after the phone and password have passed.
        if (!findViewById<BottomAgreeView>(R.id.bottom_agree_view).isChecked()) {
            showToast("请勾选同意用户协议")
            return false
        }
        return true
    }

    /**
     * Computed on every access from the widget; no value is stored.
     */
    val phone: String
    get() {
            LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:getPhone")
            MonitorTime.start()
            return findViewById<InputTextLayout>(R.id.et_login_phone).getInputString()
        }

    val pwd: String
    get() {
            LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:getPwd")
            MonitorTime.start()
            return findViewById<InputTextLayout>(R.id.et_pwd).getInputString()
        }


    /**
     * Any child screen returning RESULT_OK ends this one with RESULT_OK too, whatever the
     * requestCode. Other result codes keep it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:onActivityResult")
        MonitorTime.start()
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }

            MonitorTime.end("com/sellatia/cpa/ui/login/AccountLoginActivity", "method:onActivityResult")
    }

    override fun onBackPressed() {
        LogSaveManager.getInstance().record(Log.INFO,"/AccountLoginActivity", "method:onBackPressed")
        MonitorTime.start()
        // super.onBackPressed runs first, so the screen finishes before intentToMain is called for
        // the FROM_EDIT_PHONE_OR_PWD case.
        super.onBackPressed()
        if (from == FROM_EDIT_PHONE_OR_PWD) {
            intentToMain()
        }

            MonitorTime.end("com/sellatia/cpa/ui/login/AccountLoginActivity", "method:onBackPressed")
    }

    companion object {
        /**
         * Equals 1. Callers passing any other value, including the default 0, get a normal back
         * press.
         */
        val FROM_EDIT_PHONE_OR_PWD = 1

        /**
         * Starts the screen directly; phone pre-fills the input, and from is read back in
         * initView.
         */
        fun newIntent(context: Context, from: Int, phone: String) {
            val intent = Intent(context, AccountLoginActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }
}
