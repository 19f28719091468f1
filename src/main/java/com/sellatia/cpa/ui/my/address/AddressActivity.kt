/*
 * Shows the user's saved receiving addresses in a list run by BaseRecycleActivity. requestData
 * fetches the whole list in one call and hands it to setData, and onItemConvert binds each row.
 * Paging is switched off because listAddress takes no page argument. When the list is empty, an
 * image and a message appear instead. The default address is marked with an image badge drawn in
 * front of its text.
 */
package com.sellatia.cpa.ui.my.address

import android.text.SpannableString
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.my.ReceiveAddressBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyImgSpan
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class AddressActivity : BaseRecycleActivity<ReceiveAddressBean>() {
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/AddressActivity", "method:initView")
        MonitorTime.start()
        super.initView()
        setTitleText("收货地址")
        // Load-more is off because the single listAddress call already returns every address.
        setLoadMoreAble(false)
        findViewById<View>(R.id.ll_root).setBackgroundResource(R.color.bg_white)
        findViewById<View>(R.id.tv_add).setOnClickListener { intentTo(AddAddressActivity::class.java) }
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddressActivity", "method:initView")
    }

    /**
     * The page argument is ignored, and every request loads the full list.
     */
    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/AddressActivity", "method:requestData")
        MonitorTime.start()
        DataManager.getInstance().listAddress().subscribe(
                object : DataHelper.OnResultListener<Any?> {
                    override fun onSuccess(response: BaseResponse<Any?>) {
                        setData(response.data as List<ReceiveAddressBean>)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        // On failure overLoad is called instead of setData, so no rows are
                        // replaced.
                        overLoad()
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddressActivity", "method:requestData")
    }

    override fun setEmptyView(adapter: EmptyAdapter<ReceiveAddressBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/AddressActivity", "method:setEmptyView")
        MonitorTime.start()
        // If the adapter is null, no empty view is set.
        adapter?.setEmptyView(R.layout.layout_empty_view,
                object : EmptyAdapter.ConvertEmptyView {
                    override fun convertEmptyView(holder: ViewHolder) {
                        holder.getView<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.ic_address_empty)
                        holder.setText(R.id.tv_empty, "你还没有收货地址哦")
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddressActivity", "method:setEmptyView")
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/AddressActivity", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_receive_address
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/AddressActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_address
    }

    override fun onItemConvert(holder: ViewHolder, data: ReceiveAddressBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/AddressActivity", "method:onItemConvert")
        MonitorTime.start()
        val tvAddress = holder.getView<TextView>(R.id.tv_address)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvPhone = holder.getView<TextView>(R.id.tv_phone)
        val ivEdit = holder.getView<ImageView>(R.id.iv_edit)
        // The listener is set again on every bind, so a reused row always edits the bean it
        // currently shows.
        ivEdit.setOnClickListener { EditAddressActivity.newIntent(this@AddressActivity, data) }
        tvName.text = data.receiver
        tvPhone.text = data.phone
        setAddressText(tvAddress, data)
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddressActivity", "method:onItemConvert")
    }

    private fun setAddressText(tvAddress: TextView, data: ReceiveAddressBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/AddressActivity", "method:setAddressText")
        MonitorTime.start()
        // The parts are joined with no separators. When province and city are equal, the city is
        // left out: province "P", city "P", district "D" and detail "X" give "PDX" rather than
        // "PPDX".
        val addressText = if (data.province == data.city) {
            "${data.province}${data.district}${data.detail}"
        } else {
            "${data.province}${data.city}${data.district}${data.detail}"
        }
        // Only the value 1 marks the default address. Any other value shows the plain text.
        if (data.isDefault == 1) {
            val myImgSpan = MyImgSpan(this@AddressActivity, R.mipmap.ic_address_defualt)
            // The prefix is two characters plus a space, so the span over 0..2 covers exactly the
            // prefix and the space separates the badge from the address.
            val spannable = SpannableString("默认 $addressText")
            // The first two characters are drawn as the default-address badge
            spannable.setSpan(myImgSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvAddress.text = spannable
        } else {
            // Non-default rows get the plain string with no span.
            tvAddress.text = addressText
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/address/AddressActivity", "method:setAddressText")
    }
}
