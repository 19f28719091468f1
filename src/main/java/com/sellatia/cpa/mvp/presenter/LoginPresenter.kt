/*
 * Runs the two login paths, phone plus captcha and account plus password, and the captcha request
 * used by the first path. Each call subscribes through presenter(this) with a
 * DataHelper.OnResultListener, and a failure hands only its message to the view's onError. When
 * either login succeeds, the access token from the returned TokenBean is saved in appModel before
 * the view is told, so the token is already stored when onLoginSuccess runs.
 */
package com.sellatia.cpa.mvp.presenter

import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.bean.BaseEntity
import com.sellatia.cpa.mvp.bean.TokenBean
import com.sellatia.cpa.mvp.view.LoginView

class LoginPresenter : BasePresenter<LoginView>() {

    fun sendVerCode(phone: String){
        val params = buildParams()
        params["phone"] = phone
        dataManager.getLoginVerCode(phone).presenter(this).subscribe(object :DataHelper.OnResultListener<BaseEntity>{
            override fun onSuccess(response: BaseResponse<BaseEntity>) {
                // The view is only notified here; the response body is not read.
                mvpView.sendVerCodeSuccess()
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }

    fun loginWithPhoneCode(phone: String,code: String){
        dataManager.captchaLogin(phone,code).presenter(this).subscribe(object :DataHelper.OnResultListener<TokenBean>{
            override fun onSuccess(response: BaseResponse<TokenBean>) {
                appModel.saveAccessToken(response.data.accessToken)
                mvpView.onLoginSuccess(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }

    fun loginWithAccountAndPwd(account: String,pwd: String){
        // This follows the same flow as loginWithPhoneCode; only the request differs, using
        // account and password instead of phone and code.
        dataManager.userLoginWithPhoneAndPwd(account,pwd).presenter(this).subscribe(object :DataHelper.OnResultListener<TokenBean>{
            override fun onSuccess(response: BaseResponse<TokenBean>) {
                appModel.saveAccessToken(response.data.accessToken)
                mvpView.onLoginSuccess(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }

}
