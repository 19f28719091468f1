/*
 * Lists the user's feedback records page by page on top of BaseRecycleActivity. requestData asks
 * DataManager for a page and passes the returned list to setData. On failure it shows the message
 * and calls overLoad instead. onItemConvert binds each record to an item_feedback_list row,
 * turning status into a label and color. Tapping a row opens FeedbackDetailActivity with that
 * row's record.
 */
package com.sellatia.cpa.ui.feedback

import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.FeedListBean
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class MyFeedListActivity : BaseRecycleActivity<FeedListBean>() {
    override fun onItemConvert(holder: ViewHolder, data: FeedListBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyFeedListActivity", "method:onItemConvert")
        MonitorTime.start()
        val tvType = holder.getView<TextView>(R.id.tv_type)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvDate = holder.getView<TextView>(R.id.tv_date)
        val tvState = holder.getView<TextView>(R.id.tv_state)
        tvType.setText(data.typeConfigContent)
        tvTitle.setText(data.content)
        tvDate.setText(DateUtil.mill2DateMin(data.createTime))
        // Only statuses 1 and 2 set tvState; any other value leaves the text and color the view
        // already had, which may come from an earlier record bound to this reused row.
        if (data.status == 1) {
            tvState.text = "处理中"
            tvState.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
        } else if (data.status == 2) {
            tvState.text = "已处理"
            tvState.setTextColor(ContextCompat.getColor(this, R.color.text_blue))
        }
        // The listener captures this row's record, so each tap opens the detail screen for the
        // record bound at this position.
        holder.itemView.setOnClickListener{
            FeedbackDetailActivity.newIntent(this, data)
        }
        MonitorTime.end("com/sellatia/cpa/ui/feedback/MyFeedListActivity", "method:onItemConvert")
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/MyFeedListActivity", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_feedback_list
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyFeedListActivity", "method:initView")
        MonitorTime.start()
        super.initView()
        setTitleText(R.string.str_my_feedback)
        // findViewById returns null if ll_root is absent from the inflated layout, and the
        // setBackgroundResource call would then throw.
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundResource(R.color.bg_gray)
        MonitorTime.end("com/sellatia/cpa/ui/feedback/MyFeedListActivity", "method:initView")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyFeedListActivity", "method:requestData")
        MonitorTime.start()
        DataManager.getInstance().getFeedBackList(page)
            .subscribe(object : DataHelper.OnResultListener<ListBean<FeedListBean>> {
                // code and message may both be null; the message is shown as given before overLoad
                // is called.
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<ListBean<FeedListBean>>) {
                    // Only the list part of the response payload is passed to setData; the rest of
                    // ListBean is not read here.
                    setData(response.getData().list)
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/feedback/MyFeedListActivity", "method:requestData")
    }
}
