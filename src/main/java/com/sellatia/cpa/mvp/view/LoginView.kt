/*
 * Adds a no-argument sendVerCodeSuccess callback and onLoginSuccess taking a TokenBean.
 */
package com.sellatia.cpa.mvp.view

import com.sellatia.cpa.base.BaseView
import com.sellatia.cpa.mvp.bean.TokenBean

interface LoginView : BaseView {

    fun sendVerCodeSuccess()
    fun onLoginSuccess(userInfo: TokenBean)

}
