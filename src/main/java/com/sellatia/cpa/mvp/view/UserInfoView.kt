/*
 * Declares onGetUserInfoSuccess, taking a UserInfoBean, and logOutSuccess, taking a String
 * message.
 */
package com.sellatia.cpa.mvp.view

import com.sellatia.cpa.base.BaseView
import com.sellatia.cpa.mvp.bean.UserInfoBean

interface UserInfoView : BaseView {

    fun onGetUserInfoSuccess(userInfo: UserInfoBean)

    fun logOutSuccess(msg: String)

}
