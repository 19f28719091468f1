/*
 * Shows a paged list of recently noted topics and opens the note analysis screen for the one
 * tapped. requestData fetches a page for the exam type and subject held in appModel and hands the
 * list to setData. onItemConvert binds each RecentTopicBean row and wires its tap to goTopicPage.
 * goTopicPage picks the otopic or stopic fetch by topicType, wraps the returned analyses in a
 * MockResultBean with a single info entry, and passes it to NoteAnalysisActivity.newIntent. A
 * loading dialog stays up from the tap until either callback closes it.
 */
package com.sellatia.cpa.ui.note

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.RecentTopicBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class NewNoteFragment  : BaseRecycleFragment<RecentTopicBean>() {
    /**
     * 跳转至题目笔记解析页
     */
    private fun goTopicPage(data: RecentTopicBean) {
        // The dialog is shown once before branching, so both request paths share it, and every
        // onFail and onSuccess below dismisses it.
        showLoadingDialog()

        // Only topicType 1 takes the otopic fetch; any other value, including 0, falls to the
        // stopic branch.
        if (data.topicType == 1) {
            DataManager.getInstance().fetchOtopicInfoByTopicId(data.topicId).subscribe(object : DataHelper.OnResultListener<Any> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    // Dismissed before the result is built so the dialog is gone before the next
                    // screen starts.
                    dismissLoadingDialog()
                    response.apply {
                        val result = MockResultBean()
                        val otopic = ArrayList<MockResultBean.OTopicInfoList>()
                        val oInfo = MockResultBean.OTopicInfoList()
                        val oTopic = ArrayList<OTopicAnalysis>()
                        // The response is typed Any, so data is cast to a collection of
                        // OTopicAnalysis and copied into a new list.
                        oTopic.addAll(this.data as Collection<OTopicAnalysis>)
                        // The analyses become the sole OTopicInfoList entry of result.otopicInfo;
                        // stopicInfo stays unset on this path.
                        oInfo.otopicInfo = oTopic
                        otopic.add(oInfo)
                        result.otopicInfo = otopic
                        NoteAnalysisActivity.newIntent(requireContext(), result)

                    }
                }
            })
        } else {
            DataManager.getInstance().fetchStopicInfoByTopicId(data.topicId).subscribe(object : DataHelper.OnResultListener<Any> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    dismissLoadingDialog()
                    response.apply {
                        val result = MockResultBean()
                        val stopic = ArrayList<MockResultBean.STopicInfoList>()
                        val sInfo = MockResultBean.STopicInfoList()
                        val sTopic = ArrayList<STopicAnalysis>()
                        // Same wrapping as the otopic branch, filling only stopicInfo, with the
                        // cast here to a collection of STopicAnalysis.
                        sTopic.addAll(this.data as Collection<STopicAnalysis>)
                        sInfo.stopicInfo = sTopic
                        stopic.add(sInfo)
                        result.stopicInfo = stopic

                        NoteAnalysisActivity.newIntent(requireContext(), result)

                    }
                }
            })
        }

    }

    override fun getItemLayout(): Int  = R.layout.item_recent_wrong_book


    override fun onItemConvert(holder: ViewHolder, data: RecentTopicBean, position: Int) {
        val tvType = holder.getView<TextView>(R.id.tv_question_type)
        val tvStem = holder.getView<FlexibleRichTextView>(R.id.tv_topic_stem)
        val tvTotalDone = holder.getView<TextView>(R.id.tv_my_done)
        val tvTotalWrong = holder.getView<TextView>(R.id.tv_total_wrong)
        val tvDateTime = holder.getView<TextView>(R.id.tv_date_time)

        tvType.text = data.typeContent
        tvStem.setHtmlText(data.title)
        // The count is concatenated as is, so totalTimes 3 shows 练习3次.
        tvTotalDone.text = "练习" + data.totalTimes + "次"
        // Visibility is set in both branches because holders are recycled, and a row bound earlier
        // may have left the view visible or gone.
        if (data.topicType == 1) {
            tvTotalWrong.visibility = View.VISIBLE
            tvTotalWrong.text = "错误" + data.wrongTimes + "次"
        } else {
            tvTotalWrong.visibility = View.GONE
        }
        tvDateTime.text = DateUtil.mill2DateMin(data.updateTime)


        // The listener is replaced on every bind, so a recycled row opens the topic it currently
        // shows and not an earlier one.
        holder.getView<View>(R.id.view_item).setOnClickListener {
            goTopicPage(data)
        }
    }

    /**
     * page is passed straight to recentNoteTopics; appModel and its selectExamType and
     * selectSubject are force-unwrapped, so they must be set before the list loads.
     */
    override fun requestData(page: Int) {
        // 拉取数据
        DataManager.getInstance().recentNoteTopics(appModel!!.selectExamType.dictCode, appModel!!.selectSubject.dictCode, page).subscribe(object : DataHelper.OnResultListener<ListBean<RecentTopicBean>> {
            // Failure shows the message and calls overLoad instead of setData, so no list reaches
            // the base class on this path.
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<ListBean<RecentTopicBean>>) {
                setData(response.data.list)
            }

        })
    }

    override fun initView() {

    }

    /**
     * With a null adapter nothing is configured; otherwise the shared empty layout gets the
     * note-specific icon and text.
     */
    override fun setEmptyView(adapter: EmptyAdapter<RecentTopicBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                holder.getView<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.ic_empty_note)
                holder.getView<TextView>(R.id.tv_empty).text = getString(R.string.str_empty_notice_note)
            }

        })
    }
}
