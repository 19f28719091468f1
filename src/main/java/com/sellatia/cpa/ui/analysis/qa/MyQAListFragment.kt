/*
 * Shows the user's own questions and their answers for one topic, using BaseRecycleFragment with
 * QAItemBean rows. The filter object topicQO comes in as the "data" argument that newInstance
 * stores. initView reads it, and setTopicQO can replace it later. requestData sends its fields to
 * DataManager.scoringMyCquestion, then passes the returned list to setData, or calls overLoad on
 * failure. onItemConvert fills each row from one QAItemBean, and setEmptyView picks the empty-list
 * message by whether appModel reports a VIP user.
 */
package com.sellatia.cpa.ui.analysis.qa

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
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

public class MyQAListFragment : BaseRecycleFragment<QAItemBean>() {
    /**
     * Filter for the request. It is null until initView reads the arguments or setTopicQO is
     * called, and while it is null every filter field that requestData sends is null.
     */
    private var topicQO: RequestTopicBean? = null

    override fun getItemLayout(): Int {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:getItemLayout")
        com.sellatia.logsave.monitor.MonitorTime.start()
        return com.sellatia.cpa.R.layout.item_analysis_qa
    }

    override fun initView() {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:initView")
        com.sellatia.logsave.monitor.MonitorTime.start()
        // Reads back what newInstance stored under the same "data" key. A missing Bundle or key
        // gives null, not an exception, because of the safe call and the nullable cast.
        topicQO = arguments?.getSerializable("data") as RequestTopicBean?
        //不执行loadMore
        setLoadMoreAble(false)

        com.sellatia.logsave.monitor.MonitorTime.end("com/sellatia/cpa/ui/analysis/qa/MyQAListFragment", "method:initView")
    }

    override fun onDestroyView() {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:onDestroyView")
        com.sellatia.logsave.monitor.MonitorTime.start()
        super.onDestroyView()
        com.sellatia.logsave.monitor.MonitorTime.end("com/sellatia/cpa/ui/analysis/qa/MyQAListFragment", "method:onDestroyView")
    }

    override fun onItemConvert(holder: ViewHolder, data: QAItemBean, position: Int) {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:onItemConvert")
        com.sellatia.logsave.monitor.MonitorTime.start()
        // The views are looked up on every bind, because the holder may be a recycled row that
        // last showed another item.
        var tvType = holder.getView<TextView>(R.id.tv_qa_type)
        var tvQA = holder.getView<TextView>(R.id.tv_qa_question)
        var tvQAAnswer = holder.getView<ShowTopicView>(R.id.tv_qa_answer)
        var tvTime = holder.getView<TextView>(R.id.tv_qa_time)
        var itemView = holder.getView<View>(R.id.cl_item_analysis_qa)
        tvQA.text = data.content
        // createTime is converted to Long and formatted with the pattern yyyy-MM-dd HH:mm, so the
        // row shows the date and time down to the minute, without seconds.
        tvTime.text =
            DateUtil.getDateString(data.createTime.toLong(), "yyyy-MM-dd HH:mm")
        // Both branches set visibility because a recycled row may carry the other state. GONE
        // rather than INVISIBLE means a question with no answer takes no space in the row.
        if (data.answer != null) {
            tvQAAnswer.visibility = View.VISIBLE
            tvQAAnswer.setTopicContent(data.answer.content)
        } else {
            tvQAAnswer.visibility = View.GONE
        }
        tvType.visibility = View.VISIBLE
        // Each questionStatus from 0 to 3 sets the label text, text colour and background. 0 and 2
        // get black text on the dark grey shape, and 1 and 3 get white text on the orange shape.
        // Any other value changes nothing on the label.
        when (data.questionStatus) {
            0 -> {
                //未回答
                tvType.text = "未答"
                tvType.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.text_black
                    )
                )
                tvType.setBackgroundResource(R.drawable.shape_dark_gray_2dp)
            }
            1 -> {
                //已回答
                tvType.text = "已答"
                tvType.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.text_white
                    )
                )
                tvType.setBackgroundResource(R.drawable.shape_orange_2dp)
            }
            2 -> {
                //追问
                tvType.text = "追问"
                tvType.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.text_black
                    )
                )
                tvType.setBackgroundResource(R.drawable.shape_dark_gray_2dp)

            }
            3 -> {
                //追问已答
                tvType.text = "追问已答"
                tvType.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.text_white
                    )
                )
                tvType.setBackgroundResource(R.drawable.shape_orange_2dp)
            }
            else -> {
            }
        }
        // A new listener is set on each bind, so a recycled row opens the detail screen for the
        // item it shows now, identified by its mainId.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                QADetailActivity.newIntent(requireContext(), data.mainId, false)
            }
        })
        com.sellatia.logsave.monitor.MonitorTime.end("com/sellatia/cpa/ui/analysis/qa/MyQAListFragment", "method:onItemConvert")
    }

    /**
     * Replaces the filter. The change takes effect at the next requestData call, because
     * requestData reads topicQO each time it runs.
     */
    public fun setTopicQO(topicQO: RequestTopicBean?) {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:setTopicQO")
        com.sellatia.logsave.monitor.MonitorTime.start()
        this.topicQO = topicQO

        com.sellatia.logsave.monitor.MonitorTime.end("com/sellatia/cpa/ui/analysis/qa/MyQAListFragment", "method:setTopicQO")
    }

    public fun getTopicQO(): RequestTopicBean? {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:getTopicQO")
        com.sellatia.logsave.monitor.MonitorTime.start()
        return topicQO
    }

    override fun requestData(current: Int) {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:requestData")
        com.sellatia.logsave.monitor.MonitorTime.start()
        // current is passed through as the page, with a fixed page size of 20. Each topicQO field
        // uses a safe call, so a null topicQO sends nulls rather than failing here.
        DataManager.getInstance().scoringMyCquestion(
            current, topicQO?.topicType, topicQO?.topicId,
            topicQO?.questionId, 20, topicQO?.examType, topicQO?.subjectType
        )
            .subscribe(object : DataHelper.OnResultListener<ListBean<QAItemBean>> {
                override fun onFail(errorCode: Int?, errorMsg: String?) {
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<ListBean<QAItemBean>>) {
                    // Only response.data.list is handed on; the other fields of the response are
                    // not read.
                    setData(response.data.list)
                }
            })
        com.sellatia.logsave.monitor.MonitorTime.end("com/sellatia/cpa/ui/analysis/qa/MyQAListFragment", "method:requestData")
    }

    override fun setEmptyView(adapter: EmptyAdapter<QAItemBean>?) {
        com.sellatia.logsave.LogSaveManager.getInstance()
            .record(Log.INFO, "/MyQAListFragment", "method:setEmptyView")
        com.sellatia.logsave.monitor.MonitorTime.start()
        adapter?.setEmptyView(
            com.sellatia.cpa.R.layout.layout_empty_view,
            object : EmptyAdapter.ConvertEmptyView {
                override fun convertEmptyView(holder: ViewHolder?) {
                    // The message is chosen each time the empty view is bound, so it follows the
                    // VIP state at that moment. appModel must be non-null here, or the !! throws.
                    if (appModel!!.isVip()) {
                        holder?.setText(com.sellatia.cpa.R.id.tv_empty, "你还没有提问哦～")
                    } else {
                        holder?.setText(com.sellatia.cpa.R.id.tv_empty, "仅VIP才有提交答疑权限")
                    }
                }
            })
        com.sellatia.logsave.monitor.MonitorTime.end("com/sellatia/cpa/ui/analysis/qa/MyQAListFragment", "method:setEmptyView")
    }

    companion object {
        /**
         * Stores data in the arguments Bundle so it stays with the fragment when the system
         * re-creates it. initView reads it back under the same "data" key.
         */
        public fun newInstance(data: RequestTopicBean?): MyQAListFragment {
            var args = Bundle()
            args.putSerializable("data", data)
            val fragment = MyQAListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
