/*
 * Lets the user copy a fixed account name and a binding message. The message is filled in by a
 * server request that initView starts after wiring both copy buttons, and a failed request only
 * shows its message as a toast.
 */
package com.sellatia.cpa.ui.task.plan

import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.BindWXMessageBean

class BindWXGZHActivity: BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_bind__wx_gzh
    }

    override fun initView() {
        setTitleText("微信绑定")
        findViewById<TextView>(R.id.tv_copy_gzh).setOnClickListener {
            copyText("示例公众号")
        }
        findViewById<TextView>(R.id.tv_copy_message).setOnClickListener {
            // Reads the label when clicked, so before the request succeeds it copies the layout's
            // own text instead of the bindUuid.
            copyText(findViewById<TextView>(R.id.tv_message).text.toString())
        }
        getbindwxgetUuid()
    }

    override fun loadData() {
    }

    private fun getbindwxgetUuid() {
        DataManager.getInstance().bindwxgetUuid().subscribe(object : DataHelper.OnResultListener<BindWXMessageBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<BindWXMessageBean>) {
                findViewById<TextView>(R.id.tv_message).text = response.data.bindUuid
            }
        })
    }
}
