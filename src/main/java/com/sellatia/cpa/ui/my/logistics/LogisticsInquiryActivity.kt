/*
 * Shows the express shipments linked to a phone number and lets the user search by another number.
 * initView fills the input with the logged-in user's phone and refreshes at once. The search
 * button replaces the stored phone and refreshes again. requestData sends that phone to
 * fetchGoodsExpressByPhone and passes the returned list to setData, or shows the error message.
 * Each row shows a delivery status, the carrier and the order number, and tapping a row opens
 * LogisticsDetailActivity with that row's bean.
 */
package com.sellatia.cpa.ui.my.logistics

import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.my.LogisticsListBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class LogisticsInquiryActivity : BaseRecycleActivity<LogisticsListBean>() {
    /**
     * The phone number the next request queries. It stays empty until initView or the search
     * button sets it, and it is the only state shared between the input handlers and the request.
     */
    private var phone: String = ""

    private fun getPhone(): String {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:getPhone")
        MonitorTime.start()
        return phone
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_logistics_inquiry
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:initView")
        MonitorTime.start()
        super.initView()
        setTitleText(getString(R.string.str_logistics_inquiry))
        //这里不需要加载更多功能，关闭
        setLoadMoreAble(false)
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundResource(R.color.bg_white)
        // The list loads on its own only when the user has a phone on file. Otherwise it stays
        // empty until a search.
        appModel.userInfo?.phone?.let {
            phone = it
            findViewById<EditText>(R.id.et_input).setText(phone)
            refresh()
        }

        findViewById<TextView>(R.id.tv_search)
            .setOnClickListener {
                val text = findViewById<EditText>(R.id.et_input).text.toString()
                // An empty input keeps the previous phone and triggers no refresh, so the list
                // shown stays as it was.
                if (StringUtils.isEmpty(text)) {
                    showToast("请输入手机号")
                    return@setOnClickListener
                }
                // phone is stored before refresh() so that requestData, which reads it through
                // getPhone, queries the newly typed number and not the old one.
                phone = text
                // The dialog opened here is dismissed in both onSuccess and onFail of requestData.
                showLoadingDialog()
                hideKeyboard()
                refresh()
            }
        MonitorTime.end("com/sellatia/cpa/ui/my/logistics/LogisticsInquiryActivity", "method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_logistics_inquiry
    }

    /**
     * Loads nothing beyond the timing calls. The list is filled only through requestData.
     */
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/logistics/LogisticsInquiryActivity", "method:loadData")
    }

    override fun onItemConvert(holder: ViewHolder, data: LogisticsListBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:onItemConvert")
        MonitorTime.start()
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val tvCompany = holder.getView<TextView>(R.id.tv_company)
        // A missing expressInfo shows a fixed no-information text. Otherwise
        // StringUtils.getDetailStatus turns the State code into the status text.
        if (data.expressInfo != null) {
            val state = data.expressInfo.State
            tvStatus.text = StringUtils.getDetailStatus(state)
        } else
            tvStatus.text = "暂无信息"
        // Only State "3" is drawn in black. Every other value is drawn in yellow, and so is a row
        // with no expressInfo, because the safe call then compares null with "3".
        if (data.expressInfo?.State == "3")
            tvStatus.setTextColor(ContextCompat.getColor(this,R.color.text_black))
        else
            tvStatus.setTextColor(ContextCompat.getColor(this,R.color.text_yellow))
        tvCompany.text = data.getCompany() + "  单号：" + data.orderNum

        //跳到物流详情
        holder.itemView.setOnClickListener {
            // setOnClickListener replaces any listener the recycled row already held, so a tap
            // always opens the bean bound last.
            LogisticsDetailActivity.newIntent(this, data)
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/logistics/LogisticsInquiryActivity", "method:onItemConvert")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:requestData")
        MonitorTime.start()
        // The query uses the stored phone. On success the response list goes to setData. On
        // failure the message is toasted and overLoad is called, and both paths dismiss the
        // loading dialog.
        DataManager.getInstance().fetchGoodsExpressByPhone(getPhone())
            .subscribe(object : DataHelper.OnResultListener<List<LogisticsListBean>>{
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<List<LogisticsListBean>>) {
                    setData(response.data)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/logistics/LogisticsInquiryActivity", "method:requestData")
    }

    override fun setEmptyView(adapter: EmptyAdapter<LogisticsListBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/LogisticsInquiryActivity", "method:setEmptyView")
        MonitorTime.start()
        adapter?.setEmptyView(R.layout.layout_empty_view) {
            it.setText(R.id.tv_empty, "没有查询到订单信息哦")
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/logistics/LogisticsInquiryActivity", "method:setEmptyView")
    }

}
