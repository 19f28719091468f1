/*
 * Collects the real name and phone number for activation and forwards them to the shipping-address
 * step. newIntent passes the VipActiveBean under "requestData". initView prefills the fields from
 * the stored user info. goNextPage validates the input, writes it into that same bean and hands
 * the bean on to HarvestAddressActivity. The extra must be present, because goNextPage casts it
 * without a null check.
 */
package com.sellatia.cpa.ui.my.vip

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.request.VipActiveBean
import com.sellatia.cpa.util.StringUtils

class AdmissionDataActivity : BaseActivity() {


    override fun layoutId(): Int {
        return R.layout.activity_admission_data
    }

    override fun loadData() {

    }

    override fun initView() {
        setTitleText("入学资料")
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goNextPage()
            }
        })
        //填写默认值
        var vipInfo = appModel.userInfo?.vipInfo
        if (vipInfo != null) {
            // Prefixing "" turns the nullable value into a String for setText.
            findViewById<EditText>(R.id.et_name).setText("" + appModel.userInfo?.userName)
            findViewById<EditText>(R.id.et_phone).setText("" + vipInfo.telephone)
        } else {
            findViewById<EditText>(R.id.et_phone).setText("" + appModel.userInfo?.phone)
        }
    }

    /**
     * 校验入学资料并进入收货地址页
     */
    private fun goNextPage() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        // The checks run in order: empty phone, empty name, then phone format. Only the first
        // failing check shows a toast.
        if (StringUtils.isEmpty(phone)) {
            showToast("请输入手机号")
            return
        }
        if (StringUtils.isEmpty(name)) {
            showToast("请输入真实姓名")
            return
        }
        if (!StringUtils.isLegalPhone(phone)) {
            showToast("请输入正确的手机号")
            return
        }
        val bean = intent.getSerializableExtra("requestData") as VipActiveBean
        // The same bean that arrived, now holding the code and these two fields, is sent on to the
        // address screen.
        bean.realName = name
        bean.phone = phone
        HarvestAddressActivity.newIntent(this@AdmissionDataActivity, bean)
    }

    companion object {
        fun newIntent(context: Context, requestData: VipActiveBean) {
            val intent = Intent(context, AdmissionDataActivity::class.java)
            // This key must match the "requestData" key read in goNextPage.
            intent.putExtra("requestData", requestData)
            context.startActivity(intent)
        }
    }

}
