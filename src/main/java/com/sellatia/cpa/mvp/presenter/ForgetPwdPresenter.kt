/*
 * Handles the forgotten-password flow: it requests a captcha for a phone number, then sets a new
 * password using the phone, code and password. Both calls go through presenter(this) and a
 * DataHelper.OnResultListener, so a result arrives either as onSuccess with the full BaseResponse
 * or as onFail with a code and message. A failure passes only the message to the view's onError.
 */
package com.sellatia.cpa.mvp.presenter

import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.bean.BackUserBean
import com.sellatia.cpa.mvp.bean.BaseEntity
import com.sellatia.cpa.mvp.view.ForgetPwdView

class ForgetPwdPresenter : BasePresenter<ForgetPwdView>() {

    fun sendVerCode(phone: String) {
        dataManager.getForgetPasswordCaptcha(phone).presenter(this).subscribe(object : DataHelper.OnResultListener<BackUserBean> {
            override fun onSuccess(response: BaseResponse<BackUserBean>) {
                // The view gets the BackUserBean payload here, while changePwd hands the view only
                // the response msg.
                mvpView.sendVerCodeSuccess(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }

    fun changePwd(phone: String,code: String, pwd: String){
        dataManager.updatePasswordForGet(phone, code, pwd).presenter(this).subscribe(object : DataHelper.OnResultListener<BaseEntity> {
            override fun onSuccess(response: BaseResponse<BaseEntity>) {
                mvpView.onChangePwdSuccess(response.msg)
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }

}
