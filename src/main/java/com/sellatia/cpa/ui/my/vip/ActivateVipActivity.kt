/*
 * Takes an activation code, checks it with the server, and on success moves on to choosing an exam
 * subject. initView sets the title, wires the next button to verCode and the help text to a web
 * page. verCode stops with a toast on empty input. Otherwise it sends the code, and a failed check
 * only shows the server message.
 */
package com.sellatia.cpa.ui.my.vip

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.request.VipActiveBean
import com.sellatia.cpa.mvp.bean.vip.VerVipCodeBean
import com.sellatia.cpa.util.StringUtils

/**
 * 激活码输入
 */
class ActivateVipActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_activate_vip
    }

    override fun loadData() {
    }

    override fun initView() {
        setTitleText("激活账号")
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                verCode()
            }
        })

        findViewById<TextView>(R.id.tv_help).setOnClickListener {
            WebActivity.newIntent(this@ActivateVipActivity,
                    "https://shimo.im/docs/f4epxaol1GMfhwRm/ ")
        }
    }

    /**
     * 验证激活码
     */
    fun verCode() {
        val code = findViewById<EditText>(R.id.et_input).text.toString()
        if (StringUtils.isEmpty(code)) {
            showToast("请输入激活码")
            return
        }
        // Inside this listener, the `code` parameter of onFail is the Int error code and hides the
        // entered text; onSuccess still sees the outer String.
        DataManager.getInstance().checkCode(code).subscribe(object : DataHelper.OnResultListener<VerVipCodeBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<VerVipCodeBean>) {
                // VipActiveBean is the request object that the following screens fill in; here
                // only the code is set.
                val vipActiveBean = VipActiveBean()
                vipActiveBean.code = code
                // The server's VerVipCodeBean is passed along with the bean; this activity is not
                // finished, so back returns to code entry.
                SelectVipExamSubjectActivity.newIntent(this@ActivateVipActivity, vipActiveBean, response.data)
            }
        })
    }

}
