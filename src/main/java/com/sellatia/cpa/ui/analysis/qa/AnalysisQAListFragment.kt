/*
 * Shows the Q&A section under a topic analysis: it loads a short list of questions for one topic,
 * shows how many questions the user may still ask, and lets a permitted user post a new one. The
 * topic's identifiers arrive as a serialized RequestTopicBean under the "topic" argument, built by
 * one of the two newInstance factories and read in initView. Every request then reads them from
 * topicQO. loadData fires two independent requests: one refills listData, which the adapter
 * shares, and one stores questionTimesBean, which canCommit uses to decide whether the editor may
 * open. A successful post clears the editor, posts a "refresh_QA_times" event and refetches the
 * counts.
 */
package com.sellatia.cpa.ui.analysis.qa

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QuestionTimesBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyEditTextView
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.simple.eventbus.Subscriber

class AnalysisQAListFragment : BaseFragment() {
    /**
     * The same list instance is handed to the adapter in initRecyclerView. qAList clears and
     * refills it in place rather than replacing it, so the adapter keeps seeing the current data.
     * While it is null, the `?.` calls in qAList do nothing.
     */
    var listData: MutableList<QAItemBean>? = null
    var adapter: EmptyAdapter<QAItemBean>? = null

    /**
     * Stays null until a qATimes request succeeds, and while it is null canCommit returns false
     * without a toast, so tapping the entry row does nothing.
     */
    var questionTimesBean: QuestionTimesBean? = null

    var topicQO: RequestTopicBean? = null

    /**
     * Reads the editor text through questionContent when called, untrimmed, even though
     * onCommitQAClick only validated the trimmed form.
     */
    private fun commitQA() {
        showLoadingDialog()
        DataManager.getInstance()
            .addQA(
                topicQO?.type,
                topicQO?.topicType,
                topicQO?.topicId,
                topicQO?.questionId,
                3,
                topicQO?.subjectType,
                questionContent
            )
            .subscribe(object : DataHelper.OnResultListener<Void> {
                // The loading dialog is dismissed on both the failure and success paths.
                override fun onFail(code: Int?, msg: String?) {
                    dismissLoadingDialog()
                    showToast(msg)
                }

                override fun onSuccess(data: BaseResponse<Void>) {
                    dismissLoadingDialog()
                    showToast(data.msg)
                    requireView().findViewById<MyEditTextView>(R.id.et_qa_content).setText("")
                    // Notifies other subscribers of this tag that the counts changed for this
                    // topic.
                    postEvent(topicQO!!, "refresh_QA_times")
                    hideQAEdit()
                    // Reading this Unit-typed property runs its getter, which sends the counts
                    // request; it is used like a function call.
                    qATimes
                }
            })
    }

    /**
     * Reading this property sends the list request. Nothing is returned; the result arrives in the
     * listener.
     */
    private val qAList: Unit
        get() {
            DataManager.getInstance()
                .allTopicQa(
                    0L,
                    topicQO?.topicType,
                    topicQO?.topicId,
                    topicQO?.questionId,
                    3,
                    topicQO?.examType,
                    topicQO?.subjectType
                )
                .subscribe(object : DataHelper.OnResultListener<MutableList<QAItemBean>> {
                    // Failures are ignored, so the list and its views keep their previous state.
                    override fun onFail(code: Int?, msg: String?) {}
                    override fun onSuccess(response: BaseResponse<MutableList<QAItemBean>>) {
                        // Cleared first so a refresh replaces the old rows instead of appending to
                        // them.
                        listData?.clear()
                        if (response.data != null && response.data.isNotEmpty()) {
                            listData?.addAll(response.data)
                            // Exactly three returned items shows "more", and fewer hides it. For
                            // example, 3 items shows the link and 2 hides it.
                            if (response.data.size == 3) {
                                // 显示 查看更多
                                requireView().findViewById<TextView>(R.id.tv_qa_more).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_qa_more).visibility =
                                    View.GONE
                            }
                            requireView().findViewById<TextView>(R.id.tv_qa_no_data).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_qa_more).visibility =
                                View.GONE
                        }
                        // Runs after both branches so that a list emptied by a refresh also
                        // redraws.
                        adapter?.notifyDataSetChanged()
                    }
                })
        }

    /**
     * Same pattern as qAList: reading it fetches the remaining counts and hands them to
     * setQuestionTimes.
     */
    private val qATimes: Unit
        get() {
            DataManager.getInstance()
                .allQuestionTimes(
                    topicQO?.type,
                    topicQO?.topicType,
                    topicQO?.topicId,
                    topicQO?.questionId,
                    3,
                    topicQO?.subjectType
                )
                .subscribe(object : DataHelper.OnResultListener<QuestionTimesBean> {
                    override fun onFail(code: Int?, msg: String?) {}
                    override fun onSuccess(response: BaseResponse<QuestionTimesBean>) {
                        setQuestionTimes(response.data)
                    }
                })
        }

    /**
     * 获取问题描述
     */
    private val questionContent: String?
        get() {
            // Returns null instead of throwing when the fragment currently has no view.
            val etText = view?.findViewById<MyEditTextView>(R.id.et_qa_content) ?: return null
            return if (etText.text != null) {
                etText.text.toString()
            } else {
                null
            }
        }

    /**
     * Restores the collapsed state: the entry row is shown, and commit, cancel and the input area
     * are hidden. The typed text is not cleared, so a cancelled draft reappears in showQAEdit.
     */
    private fun hideQAEdit() {
        requireView().findViewById<LinearLayout>(R.id.ll_qa_edit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_qa_commit).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_cancel_qa).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_qa_edit_content).visibility = View.GONE
        // The empty-state label is shown only when there are no rows; otherwise it stays as it
        // was.
        if (listData == null || listData!!.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_qa_no_data).visibility = View.VISIBLE
        }
        // Any exception from hiding the keyboard is swallowed so the layout changes above still
        // take effect.
        try {
            hideKeyboard()
        } catch (e: Exception) {

        }
    }

    private fun initRecyclerView() {
        if (listData == null) {
            listData = ArrayList()
        }
        // Binds the adapter to listData itself, which the null check just above makes non-null, so
        // later in-place edits show up after notifyDataSetChanged.
        adapter = object : EmptyAdapter<QAItemBean>(context, R.layout.item_analysis_qa, listData!!) {
            protected override fun convert(holder: ViewHolder, itemData: QAItemBean, position: Int) {
                val qaType: TextView = holder.getView<TextView>(R.id.tv_qa_type)
                val question: TextView = holder.getView<TextView>(R.id.tv_qa_question)
                val answer: ShowTopicView = holder.getView<ShowTopicView>(R.id.tv_qa_answer)
                val time: TextView = holder.getView<TextView>(R.id.tv_qa_time)
                val cardView: View = holder.getView<View>(R.id.cardView)
                question.text = itemData.content
                val createTime: Long = itemData.createTime
                time.text = DateUtil.getDateString(
                    createTime,
                    "yyyy-MM-dd HH:mm"
                )
                // Each branch sets visibility explicitly because recycled rows may carry the
                // previous item's state.
                if (itemData.answer != null) {
                    answer.visibility = View.VISIBLE
                    answer.setTopicContent(itemData.answer.content)
                } else {
                    answer.visibility = View.GONE
                }

                // 是否是精选
                if (itemData.isFeatured == 1) {
                    qaType.visibility = View.VISIBLE
                    qaType.text = "精选"
                    qaType.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                    qaType.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                } else {
                    qaType.visibility = View.GONE
                }
                cardView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the detail screen for this item's mainId, passing false as the
                        // flag.
                        QADetailActivity.newIntent(
                            requireContext(),
                            itemData.mainId, false
                        )
                    }
                })
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_analysis_qa).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.rv_analysis_qa).setLayoutManager(RecyclerViewNoBugLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false))
    }

    private fun onCommitQAClick() {
        // Trimming makes whitespace-only input count as empty. For example, "   " becomes "" and
        // produces the toast.
        val content: String? = questionContent?.trim()
        if (StringUtils.isEmpty(content)) {
            showToast("提问内容不能为空")
            return
        }
        // The editor is collapsed as soon as the request is sent, without waiting for the reply;
        // onSuccess collapses it again.
        commitQA()
        hideQAEdit()
    }

    /**
     * 显示个数
     */
    private fun setQuestionTimes(questionTimes: QuestionTimesBean) {
        // Kept so that later taps on the entry row are checked against the latest counts.
        questionTimesBean = questionTimes
        val tvNumber: TextView? = view?.findViewById<TextView>(R.id.tv_qa_number)
        // Displays only the overall times count; the per-topic count is used only in canCommit.
        tvNumber?.text =  "" + questionTimes.times
    }

    private fun showQAEdit() {
        requireView().findViewById<LinearLayout>(R.id.ll_qa_edit).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_qa_commit).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_cancel_qa).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_qa_no_data).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_qa_edit_content).visibility = View.VISIBLE
        // Moving the cursor to the end lets a kept draft be continued. Any exception here,
        // including from showing the keyboard, is swallowed.
        try {
            requireView().findViewById<MyEditTextView>(R.id.et_qa_content).requestFocus()
            requireView().findViewById<MyEditTextView>(R.id.et_qa_content).setSelection(
                requireView().findViewById<MyEditTextView>(R.id.et_qa_content).text.toString().length
            )
            showKeyboard()
        } catch (e: Exception) {

        }
    }

    /**
     * 是否可以提问
     */
    fun canCommit(questionTimesBean: QuestionTimesBean?): Boolean {
        // The checks run in order and the first failure wins: missing counts, non-VIP, per-topic
        // limit, then overall count. For example, topicTimes 0 with times 5 is rejected with the
        // per-topic message.
        if (questionTimesBean == null) {
            return false
        }
        if (!appModel.isVip) {
            showToast("非VIP学员不能提交答疑")
            return false
        }
        if (questionTimesBean.topicTimes == 0) {
            // 该题的次数达到上线 提醒不能再问
            if (topicQO?.topicType == 1) {
                showToast("每个客观题提问数量最多" + questionTimesBean.maxTopicTimes + "个")
            } else if (topicQO?.topicType == 2) {
                showToast("主观题每个问最多提问" + questionTimesBean.maxTopicTimes + "个")
            } else if (topicQO?.topicType == 4) {
                showToast("速刷题每个问最多提问" + questionTimesBean.maxTopicTimes + "个")
            } else {
                showToast("每个题最多提问" + questionTimesBean.maxTopicTimes + "个")
            }
            return false
        }
        // Only exactly zero blocks here; any other value, including a negative one, passes.
        if (questionTimesBean.times == 0) {
            showToast("提问次数为0 ，不能提问")
            return false
        }
        return true
    }

    override fun initView() {
        // The cast is to a nullable type, so a missing argument leaves topicQO null and every
        // request sends null identifiers.
        topicQO = arguments?.get("topic") as RequestTopicBean?
        requireView().findViewById<LinearLayout>(R.id.ll_qa_edit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (canCommit(questionTimesBean)) {
                        showQAEdit()
                    }
                }
            })
        requireView().findViewById<TextView>(R.id.tv_qa_commit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onCommitQAClick()
                }
            })
        requireView().findViewById<TextView>(R.id.tv_cancel_qa)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    hideQAEdit()
                }
            })
        requireView().findViewById<TextView>(R.id.tv_qa_my)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    QAListActivity.newIntent(requireContext(), topicQO, 1)
                }
            })
        requireView().findViewById<TextView>(R.id.tv_qa_more)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    QAListActivity.newIntent(requireContext(), topicQO, 0)
                }
            })
        // Caps question input at 300 characters.
        requireView().findViewById<MyEditTextView>(R.id.et_qa_content).setMaxLength(300)
        initRecyclerView()
    }

    override fun layoutId(): Int {
        return R.layout.layout_analysis_qa
    }

    override fun loadData() {
        // The two requests are not ordered: either response may arrive first, and they touch
        // separate state.
        qAList
        qATimes
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscriber(tag = "refresh_QA_times")
    fun onRefreshSelectType(event: RequestTopicBean) {
        // The event payload is ignored, so any event with this tag refetches the counts for this
        // fragment's own topic.
        qATimes
    }

    companion object {
        fun newInstance(topic: OTopicAnalysis): AnalysisQAListFragment {
            // Passes null as the first constructor argument and the fixed values 1, 1 and 3
            // alongside the topic's id and subject type.
            val args: Bundle? = Bundle()
            args?.putSerializable(
                "topic",
                RequestTopicBean(
                    null, topic.topicId, 1, 1, 3,
                    topic.subjectType
                )
            )
            val fragment: AnalysisQAListFragment = AnalysisQAListFragment()
            fragment.setArguments(args)
            return fragment
        }

        fun newInstance(topic: STopicAnalysis.STopicQuestionDTOS): AnalysisQAListFragment {
            val args: Bundle? = Bundle()
            val requestTopicBean: RequestTopicBean = RequestTopicBean(
                topic.squestionId,
                topic.stopicId,
                2,
                2,
                3,
                topic.subjectType
            )
            // An stype of 2 overrides topicType to 4, which canCommit reports with its own limit
            // message.
            if (topic.stype != null && topic.stype == 2) {
                requestTopicBean.topicType = 4
            }
            args?.putSerializable("topic", requestTopicBean)
            val fragment: AnalysisQAListFragment = AnalysisQAListFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
