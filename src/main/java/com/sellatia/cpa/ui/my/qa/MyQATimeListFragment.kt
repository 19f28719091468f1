/*
 * Shows the current user's own questions for one subject as a paged list, using the
 * item_analysis_qa row layout. The subject given to newInstance is stored in the fragment
 * arguments and copied into subjectType by initView, so initView must run before requestData, or
 * the request uses 0. requestData asks for pages of 20 and passes each returned list to the base
 * class through setData, or calls overLoad on failure. onItemConvert binds each row's question
 * text, time, optional answer and status badge. setEmptyView shows a message that depends on
 * whether the user is VIP, and each override also logs its name and starts a timer.
 */
package com.sellatia.cpa.ui.my.qa

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean
import com.sellatia.cpa.ui.analysis.qa.QADetailActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.ShowTopicView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 我的提问-时间列表
 */
class MyQATimeListFragment : BaseRecycleFragment<QAItemBean>() {
    /**
     * Subject sent with each page request; it stays 0 unless initView finds a value in the
     * arguments, and each read or write is logged.
     */
    var subjectType = 0
        get() {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/MyQATimeListFragment", "method:getSubjectType"
                )
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/MyQATimeListFragment", "method:setSubjectType"
                )
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQATimeListFragment","method:setSubjectType")
        }

    companion object {
        /**
         * Stores the subject under the "subjectType" key, the same key initView reads back, so the
         * value is kept with the fragment's arguments.
         */
        fun newInstance(subjectType: Int): MyQATimeListFragment {
            val args = Bundle()
            args.putInt("subjectType", subjectType)
            val fragment = MyQATimeListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each row uses item_analysis_qa, so every view id looked up in onItemConvert must exist in
     * that layout.
     */
    override fun getItemLayout(): Int {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/MyQATimeListFragment", "method:getItemLayout"
            )
        MonitorTime.start()
        return R.layout.item_analysis_qa
    }

    override fun initView() {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/MyQATimeListFragment", "method:initView"
            )
        MonitorTime.start()
        arguments?.let {
            // Using the current field as the default means a missing key leaves subjectType at 0.
            subjectType = it.getInt("subjectType", subjectType)
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQATimeListFragment","method:initView")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/MyQATimeListFragment", "method:onDestroyView"
            )
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQATimeListFragment","method:onDestroyView")
    }

    /**
     * Rows are recycled, so every view whose look depends on the data is set again on each call
     * rather than only when it changes.
     */
    override fun onItemConvert(holder: ViewHolder, data: QAItemBean, position: Int) {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/MyQATimeListFragment", "method:onItemConvert"
            )
        MonitorTime.start()
        val tvQAItemType =
            holder.getView(R.id.tv_qa_type) as TextView//0:未答 1:已答 2:追问 3: 追问已答
        val tvQAContent = holder.getView(R.id.tv_qa_question) as TextView
        val tvQAAnswer = holder.getView(R.id.tv_qa_answer) as ShowTopicView
        val tvQATime = holder.getView(R.id.tv_qa_time) as TextView
        val line = holder.getView(R.id.line) as View
        tvQAContent.text = data.content
        val createTime = data.createTime
        // Time is shown to the minute with the pattern given here.
        tvQATime.text = DateUtil.getDateString(createTime, "yyyy-MM-dd HH:mm")
        // Because rows are reused, the answer view is hidden again when this question has none;
        // otherwise an earlier item's answer would stay visible.
        if (data.answer != null) {
            tvQAAnswer.visibility = View.VISIBLE
            tvQAAnswer.setTopicContent(data.answer!!.content)
        } else {
            tvQAAnswer.visibility = View.GONE
        }
        tvQAItemType.visibility = View.VISIBLE
        // Unanswered and follow-up states get black text on a dark gray badge, and answered states
        // white text on orange; a status outside 0 to 3 matches no branch and leaves the badge as
        // it was set before.
        when (data.questionStatus) {
            0 -> {
                tvQAItemType.text = ("未答")
                tvQAItemType.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.text_black)
                )
                tvQAItemType.setBackgroundResource(R.drawable.shape_dark_gray_2dp)
            }
            1 -> {
                tvQAItemType.text = ("已答")
                tvQAItemType.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.text_white)
                )
                tvQAItemType.setBackgroundResource(R.drawable.shape_orange_2dp)
            }
            2 -> {
                tvQAItemType.text = ("追问")
                tvQAItemType.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.text_black)
                )
                tvQAItemType.setBackgroundResource(R.drawable.shape_dark_gray_2dp)
            }
            3 -> {
                tvQAItemType.text = ("追问已答")
                tvQAItemType.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.text_white)
                )
                tvQAItemType.setBackgroundResource(R.drawable.shape_orange_2dp)
            }
        }

        // 整行点击事件
        line.setOnClickListener {
            // Passes this question's mainId and true to QADetailActivity.newIntent; the listener
            // is set again on every bind, so a recycled row never keeps the previous item's id.
            QADetailActivity.newIntent(requireContext(), data.mainId, true)
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQATimeListFragment","method:onItemConvert")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/MyQATimeListFragment", "method:requestData"
            )
        MonitorTime.start()
        // Requests the given page with 20 items for subjectType; the listener below is the only
        // path by which the result reaches the list.
        DataManager.getInstance().scoringMyQBySubject(page, 20, subjectType)
            .subscribe(object :
                DataHelper.OnResultListener<ListBean<QAItemBean>> {
                override fun onSuccess(response: BaseResponse<ListBean<QAItemBean>>) {
                    // Only the list is used; any other fields of response.data are ignored here.
                    setData(response.data.list)
                }

                override fun onFail(code: Int?, message: String?) {
                    // On any failure overLoad is called and no data is set; code and message are
                    // not used.
                    overLoad()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQATimeListFragment","method:requestData")
    }

    /**
     * The adapter may be null, in which case no empty view is installed.
     */
    override fun setEmptyView(adapter: EmptyAdapter<QAItemBean>?) {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/MyQATimeListFragment", "method:setEmptyView"
            )
        MonitorTime.start()
        // 空数据布局
        adapter?.setEmptyView(R.layout.layout_empty_view,
            object : EmptyAdapter.ConvertEmptyView {
                override fun convertEmptyView(holder: ViewHolder?) {
                    // The text is chosen each time the empty view is converted, so it follows
                    // appModel.isVip at that moment: VIP users read that they have not asked
                    // anything yet, others that only VIPs may submit questions.
                    if (appModel.isVip) {
                        holder?.setText(R.id.tv_empty, "你还没有提问哦～")
                    } else {
                        holder?.setText(R.id.tv_empty, "仅VIP才有提交答疑权限")
                    }
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQATimeListFragment","method:setEmptyView")
    }
}
