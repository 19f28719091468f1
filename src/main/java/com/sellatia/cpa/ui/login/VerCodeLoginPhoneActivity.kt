/*
 * First step of phone-code login: validates the entered number, asks the presenter to send a code,
 * and on success opens the code-entry screen with that number. The last used number is stored
 * through appModel and prefilled next time. A RESULT_OK from the code screen, or a direct
 * onLoginSuccess, closes this screen with RESULT_OK so the login result reaches whoever opened it.
 */
package com.sellatia.cpa.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseMvpActivity
import com.sellatia.cpa.mvp.bean.TokenBean
import com.sellatia.cpa.mvp.presenter.LoginPresenter
import com.sellatia.cpa.mvp.view.LoginView
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.BottomAgreeView
import com.sellatia.cpa.widget.InputTextLayout
import com.sellatia.cpa.widget.LoginBottomSwitchWayView

class VerCodeLoginPhoneActivity : BaseMvpActivity<LoginView, LoginPresenter>(), LoginView {
    override fun layoutId(): Int = R.layout.activity_ver_code_login_phone

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            if (checkPhone()) {
                // The number is stored before the request, so it is remembered even if sending
                // fails.
                appModel.saveLastLoginPhone(getPhone())
                (presenter as LoginPresenter).sendVerCode(getPhone())
            }
        }
        val lastPhone = appModel.lastLoginPhone
        if (lastPhone != null) {
            findViewById<InputTextLayout>(R.id.et_login_phone).setText(lastPhone)
        }

        findViewById<LoginBottomSwitchWayView>(R.id.login_switch_view).showAccount()
    }

    override fun loadData() {

    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun sendVerCodeSuccess() {
        appModel.saveLastLoginPhone(getPhone())
        showToast(getString(R.string.toast_send_success))

        val bundle = Bundle()
        bundle.putString("phone", getPhone())
        // The number goes to the code screen as the "phone" extra it reads, with 1001 passed
        // alongside.
        intentTo(VerCodeLoginCodeActivity::class.java, 1001, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any RESULT_OK finishes this screen, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)

            finish()
        }
    }

    override fun onLoginSuccess(userInfo: TokenBean) {
        setResult(Activity.RESULT_OK)

        finish()
    }

    private fun checkPhone(): Boolean {
        val phone = getPhone()

        // Checks run in order (empty, malformed, agreement unchecked) and only the first failure
        // shows its toast.
        return when {
            StringUtils.isEmpty(phone) -> {
                showToast(R.string.hint_input_phone_number)
                false
            }
            !StringUtils.isLegalPhone(phone) -> {
                showToast(R.string.error_input_phone_number)
                false
            }
            !findViewById<BottomAgreeView>(R.id.bottom_agree_view).isChecked() -> {
                showToast("请勾选同意用户协议")
                false
            }
            else -> true
        }
    }

    private fun getPhone(): String {
        return findViewById<InputTextLayout>(R.id.et_login_phone).inputString
    }
}
