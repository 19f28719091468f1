/*
 * Shows a paged list of recent wrong-answer summaries for the currently selected subject, and lets
 * the user open the topics behind any one of them for practice. The base fragment drives the list:
 * it takes the row layout from getItemLayout, asks requestData for each page, and renders every
 * returned item through onItemConvert. Results go back to it through setData, and the empty view
 * set in setEmptyView covers the case where nothing comes back. Every method here first records
 * its name with LogSaveManager and starts a MonitorTime measurement.
 */
package com.sellatia.cpa.ui.wrongbook

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.NewWrongTopicBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class NewWrongFragment : BaseRecycleFragment<NewWrongTopicBean>() {
    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/NewWrongFragment", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_new_wrong_book
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NewWrongFragment", "method:initView")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/wrongbook/NewWrongFragment", "method:initView")
    }

    /**
     * Binds one summary row. The click listener is set again on every bind, so a recycled holder's
     * button always acts on the row it currently shows.
     */
    override fun onItemConvert(holder: ViewHolder, data: NewWrongTopicBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewWrongFragment", "method:onItemConvert")
        MonitorTime.start()
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvNumber = holder.getView<TextView>(R.id.tv_number)
        val tvDoTopic = holder.getView<TextView>(R.id.tv_do_topic)

        tvTime.text = data.recentlyWrongStudyDate
        // The label is the fixed prefix followed by the count, so num 5 shows as "错题：5".
        val string = "错题：" + data.num
        tvNumber.text = string.toString()

        tvDoTopic.setOnClickListener {
            goTopicPage(data)
        }
        MonitorTime.end("com/sellatia/cpa/ui/wrongbook/NewWrongFragment", "method:onItemConvert")
    }


    override fun setEmptyView(emptyAdapter: EmptyAdapter<NewWrongTopicBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewWrongFragment", "method:setEmptyView")
        MonitorTime.start()
        // The adapter parameter is nullable, and with a null adapter the safe call skips
        // configuring the empty view entirely.
        emptyAdapter?.setEmptyView(R.layout.layout_empty_view,
                object : EmptyAdapter.ConvertEmptyView {
                    override fun convertEmptyView(holder: ViewHolder) {
                        val iv = holder.getView<ImageView>(R.id.iv_empty)
                        val tv = holder.getView<TextView>(R.id.tv_empty)
                        iv.setImageResource(R.mipmap.ic_empty_wrong_book)
                        tv.text = getString(R.string.str_empty_notice_wrong_book)
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/wrongbook/NewWrongFragment", "method:setEmptyView")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewWrongFragment", "method:requestData")
        MonitorTime.start()
        // The request is keyed by the selected subject's dictCode and the page number from the
        // base fragment. Subscribing returns at once, so the MonitorTime.end below times only
        // issuing the request, not the wait for its answer.
        DataManager.getInstance().listV2RecentlyWrongTopicSummary(appModel.selectSubject.dictCode, page)
                .subscribe(object : DataHelper.OnResultListener<ListBean<NewWrongTopicBean>> {
                    override fun onSuccess(response: BaseResponse<ListBean<NewWrongTopicBean>>) {
                        // Passes this page's list back to the base fragment, which decides how it
                        // is combined with earlier pages.
                        setData(response.data.list)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        // On failure no data is set; the message is shown and overLoad is called
                        // in its place.
                        overLoad()
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/wrongbook/NewWrongFragment", "method:requestData")
    }

    // Loads the topics of this wrong-book entry and opens them for practice.
    private fun goTopicPage(topic: NewWrongTopicBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/NewWrongFragment", "method:goTopicPage")
        MonitorTime.start()
        // The dialog opens before the request and is dismissed in both callbacks, so it closes on
        // success and on failure alike.
        showLoadingDialog()
        // Fetches the topics listed in this entry's topicIds; the second argument is passed as
        // null.
        DataManager.getInstance().continuePractice(topic.topicIds, null)
                .subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean> {
                    override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                        dismissLoadingDialog()
                        // requireContext needs the fragment to still be attached when the response
                        // arrives. The entry's study date goes along with the fetched topics, and
                        // the other arguments are null.
                        WrongTopicActivity.newIntent(requireContext(), null, response.data,
                                null, topic.recentlyWrongStudyDate)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/wrongbook/NewWrongFragment", "method:goTopicPage")
    }
}
