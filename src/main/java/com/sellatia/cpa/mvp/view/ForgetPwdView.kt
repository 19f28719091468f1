/*
 * Declares two callbacks: one taking a BackUserBean, one taking a String message.
 */
package com.sellatia.cpa.mvp.view

import com.sellatia.cpa.base.BaseView
import com.sellatia.cpa.mvp.bean.BackUserBean

interface ForgetPwdView : BaseView{

    fun sendVerCodeSuccess(msg: BackUserBean)

    fun onChangePwdSuccess(msg: String)
}
