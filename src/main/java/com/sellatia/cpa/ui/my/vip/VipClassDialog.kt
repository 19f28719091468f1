/*
 * Dialog that tells a VIP student their class is ready, then asks the server for class info and
 * sets up its action button from the reply. It makes the content background transparent, sets a
 * fixed notice text and starts one vipClassInfo request. When the reply's status is 4 or 5, tv_go
 * gets a label and a click that opens DivisionOverActivity or AddTeacherActivity. Both receive the
 * reply's data as a string. Any other status leaves the button as the layout defines it, and a
 * failed request shows the server message as a toast.
 */
package com.sellatia.cpa.ui.my.vip

import android.widget.TextView
import com.sellatia.cpa.LogV
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.vip.VipClassInfoBean
import com.sellatia.cpa.ui.my.classes.AddTeacherActivity
import com.sellatia.cpa.ui.my.classes.DivisionOverActivity
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import com.sellatia.cpa.widget.CornersFrameLayout

/**
 * 班级弹窗
 */
class VipClassDialog : BaseAlertDialog() {

    override fun layoutId(): Int = R.layout.dialog_vip_class

    override fun initView() {
        requireView().findViewById<CornersFrameLayout>(R.id.fl_content).setBackgroundResource(R.color.transparent)


        // The request starts before the notice text is set; the callback reaches views through
        // view?, so a reply after the view is gone changes nothing.
        getVipClassInfo()

        requireView().findViewById<TextView>(R.id.tv_notice).text = "亲爱的学员：\n你的班级已分班完成，你的班主任正在着急的找你，快去进入班级吧。"
    }

    private fun getVipClassInfo() {
        DataManager.getInstance().vipClassInfo()
            .subscribe(object : DataHelper.OnResultListener<VipClassInfoBean> {
                override fun onSuccess(responde: BaseResponse<VipClassInfoBean>) {
                    // Status 4 leads to entering the class and status 5 to the head teacher page;
                    // the button label and target change together.
                    responde.data.status.let {
                        when (it) {
                            4 -> {//去进入班级页面
                                view?.findViewById<TextView>(R.id.tv_go)?.let {
                                    it.text = "进入班级"
                                }
                                view?.findViewById<TextView>(R.id.tv_go)?.setOnClickListener {
                                    // The URL is taken from the captured reply when the button is
                                    // clicked, as the string form of its data field.
                                    val url = responde.data.data.toString()
                                    LogV("url = $url")
                                    DivisionOverActivity.newIntent(requireContext(), url)
                                }
                            }
                            5 -> {
                                view?.findViewById<TextView>(R.id.tv_go)?.let {
                                    it.text = "我的班主任"
                                }
                                view?.findViewById<TextView>(R.id.tv_go)?.setOnClickListener {
                                    val url = responde.data.data.toString()
                                    LogV("url = $url")
                                    AddTeacherActivity.newIntent(requireContext(), url)
                                }
                            }
                            else -> {}
                        }
                    }
                }

                // Shows the message from the failure callback, which may be null.
                override fun onFail(code: Int?, msg: String?) {
                    showToast(msg)
                }

            })
    }

}
