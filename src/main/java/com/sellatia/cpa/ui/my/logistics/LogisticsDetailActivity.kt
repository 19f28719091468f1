/*
 * Shows a shipment's tracking traces as a list. newIntent passes a LogisticsListBean under
 * "logistics". initView reads it back and hands expressInfo.Traces to setData. loadData and
 * requestData are empty, so the rows come only from that extra. onItemConvert binds each row: the
 * status text comes from StringUtils. The icon is chosen by the Action prefix and by whether the
 * row is at position 0. Status and icon are hidden when a row repeats the previous row's Action.
 */
package com.sellatia.cpa.ui.my.logistics

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.bean.my.LogisticsListBean
import com.sellatia.cpa.util.StringUtils
import com.zhy.adapter.recyclerview.base.ViewHolder

class LogisticsDetailActivity : BaseRecycleActivity<LogisticsListBean.Traces>() {


    companion object {
        fun newIntent(context: Context, logistics: LogisticsListBean) {
            val intent = Intent(context, LogisticsDetailActivity::class.java)
            intent.putExtra("logistics", logistics)
            context.startActivity(intent)
        }
    }

    var logistics: LogisticsListBean? = null
    /**
     * Returns the trace just before position. At position 0 the index is -1, and any null link in
     * the chain also throws. Both errors are caught and give null.
     */
    private fun getLastLogistics(position: Int): LogisticsListBean.Traces? {
        try {
            return logistics!!.expressInfo!!.Traces!![position - 1]
        } catch (e: Exception) {
        }
        return null
    }

    override fun getItemLayout(): Int {
        return R.layout.item_logistics_trace
    }

    override fun initView() {
        super.initView()
        logistics = intent!!.getSerializableExtra("logistics") as LogisticsListBean?
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundResource(R.color.bg_white)
        // setData is skipped when the bean, expressInfo or Traces is null.
        if (logistics != null && logistics!!.expressInfo != null && logistics!!.expressInfo!!.Traces != null) setData(logistics!!.expressInfo!!.Traces)
        overLoad()
    }

    override fun layoutId(): Int {
        return R.layout.activity_logistics_detail
    }

    override fun loadData() {}
    override fun onItemConvert(holder: ViewHolder, data: LogisticsListBean.Traces, position: Int) {
        val ivTrace = holder.getView<View>(R.id.iv_trace) as ImageView
        val tvStatus = holder.getView<View>(R.id.tv_status) as TextView
        val tvAcceptStation = holder.getView<TextView>(R.id.tv_accept_station)
        val tvAcceptTime = holder.getView<TextView>(R.id.tv_accept_time)
        ivTrace.visibility = View.VISIBLE
        tvStatus.visibility = View.VISIBLE
        val action = data.Action
        // Default status text; actions starting with "1" override it below with a fixed label.
        tvStatus.text = StringUtils.getDetailStatus(action)
        tvAcceptStation.text = data.AcceptStation
        tvAcceptTime.text = data.AcceptTime

        // 物流图标配置
        if (action != null && !action.startsWith("0")) {
            if (action.startsWith("1")) {
                // 揽收
                tvStatus.text = "已揽收"
                // Position 0 uses the "_1" icon variant and later rows use "_0".
                if (position == 0) {
                    ivTrace.setImageResource(R.mipmap.ic_logistics_1_1)
                } else {
                    ivTrace.setImageResource(R.mipmap.ic_logistics_1_0)
                }
            } else if (action.startsWith("2")) {
                // 运送
                if (position == 0) {
                    ivTrace.setImageResource(R.mipmap.ic_logistics_2_1)
                } else {
                    ivTrace.setImageResource(R.mipmap.ic_logistics_2_0)
                }
                // The exact codes "202" and "211" replace the generic "2" icon just set above.
                if (action == "202") {
                    if (position == 0) {
                        ivTrace.setImageResource(R.mipmap.ic_logistics_202_1)
                    } else {
                        ivTrace.setImageResource(R.mipmap.ic_logistics_202_0)
                    }
                } else if (action == "211") {
                    if (position == 0) {
                        ivTrace.setImageResource(R.mipmap.ic_logistics_211_1)
                    } else {
                        ivTrace.setImageResource(R.mipmap.ic_logistics_211_0)
                    }
                }
            } else if (action.startsWith("3")) {
                // 签收
                ivTrace.setImageResource(R.mipmap.ic_logistics_3)
            } else {
                ivTrace.visibility = View.INVISIBLE
            }
        } else {
            ivTrace.visibility = View.INVISIBLE
        }
        // Only the first row gets the dark status color.
        if (position == 0) {
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.text_black))
        } else {
            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.text_dark_gray))
        }
        val lastTrace = getLastLogistics(position)
        val lastAction: String?
        if (lastTrace != null && lastTrace.Action != null) {
            lastAction = lastTrace.Action
        } else {
            lastAction = null
        }
        // For example, with Actions ["202","202","1"], row 1's previous Action is "202". That
        // equals its own, so its icon and status are hidden, while row 0 (previous null) shows
        // them. A null Action at position 0 also matches null and is hidden.
        if (lastAction == action) {
            ivTrace.visibility = View.INVISIBLE
            tvStatus.visibility = View.GONE
        }
    }

    override fun requestData(page: Int) {}
}
