/*
 * Fetches and updates the current user's info and logs the account out, keeping appModel in step
 * with the results. A fetched UserInfoBean is saved to appModel before the view receives it, and
 * logout calls appModel.exitLogin before the view gets the response msg. An update does not report
 * to the view directly: on success it fetches the info again, so the view hears of it through
 * onGetUserInfoSuccess with the stored data refreshed.
 */
package com.sellatia.cpa.mvp.presenter

import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.bean.BaseEntity
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.view.UserInfoView

class UserInfoPresenter : BasePresenter<UserInfoView>() {

    fun getUserInfo() {
        dataManager.getUserInfo().subscribe(object : DataHelper.OnResultListener<UserInfoBean> {
            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                appModel.saveUserInfo(response.data)

                mvpView.onGetUserInfoSuccess(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }


    /**
     * 登出账号
     */
    fun exitLogin() {
        dataManager.logOut().presenter(this).subscribe(object : DataHelper.OnResultListener<BaseEntity> {
            override fun onSuccess(response: BaseResponse<BaseEntity>) {
                appModel.exitLogin()
                mvpView.logOutSuccess(response.msg)
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }

    fun updateUserInfo(userInfo: UserInfoBean?){
        // A null userInfo returns at once, with no request and no view callback.
        if(userInfo == null){
            return
        }
        dataManager.updateUserInfo(userInfo).presenter(this).subscribe(object : DataHelper.OnResultListener<BaseEntity> {
            override fun onSuccess(response: BaseResponse<BaseEntity>) {
                getUserInfo()
            }

            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

        })
    }
}
