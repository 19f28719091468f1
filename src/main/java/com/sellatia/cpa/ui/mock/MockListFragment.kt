/*
 * Shows a paged list of mock or real exam papers, chosen by the "type" argument, and lets the user
 * start, resume or review an exam from each row. requestData fetches a page from DataManager for
 * the selected exam type and subject, and onItemConvert binds each MockBean row, choosing the
 * button text and style from isContinue, isNormalMock and records. A start goes through
 * createExam, which saves the exam and stores the returned examId on the bean. It then goes to
 * getExamTopicList, which fetches the paper and copies the row's fields onto it, and then to
 * goTopicPage, which opens the notice page or offers to continue. For isNormalMock == 1, progress
 * is read from a locally stored exam inside execute, and dialogs are shown through runOnUiThread.
 */
package com.sellatia.cpa.ui.mock

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper.OnResultListener
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.MockBean
import com.sellatia.cpa.mvp.bean.MockCreateBean
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.TopicUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.MockNoticeDialog
import com.sellatia.cpa.widget.MyImgSpan
import com.zhy.adapter.recyclerview.base.ViewHolder

class MockListFragment : BaseRecycleFragment<MockBean>() {

    /**
     * Selects which list is loaded, TYPE_MOCK or TYPE_REAL. initView overwrites this default with
     * the "type" argument, and the value is sent to frontListMock and picks the tag icon in
     * getSpannableString.
     */
    var type = TYPE_MOCK

    /**
     * Saves an exam for this paper, with isRestart true only when the user chose to redo. A
     * nonzero code in the reply carries a reminder message, which is shown in a confirm dialog
     * whose left button proceeds. A zero code proceeds at once. In both paths the returned examId
     * is written onto the MockBean before getExamTopicList, which fetches by that id.
     */
    @SuppressLint("CheckResult")
    private fun createExam(data: MockBean, isRestart: Boolean) {
        showLoadingDialog()
        DataManager.getInstance().saveExam(selectExamType, selectSubjectType, data.mockId, data.paperId, isRestart)
                .subscribe(object : OnResultListener<MockCreateBean> {
                    override fun onSuccess(response: BaseResponse<MockCreateBean>) {
                        dismissLoadingDialog()
                        val remindCode = response.data.code
                        if (remindCode != 0) {
                            val dialog = CommonConfirmDialog.getBuilder().setInfo(response.data.message)
                                    .setLeftButtonOnClick(View.OnClickListener {
                                        // Only this left button proceeds; closing the dialog any
                                        // other way leaves examId unset and fetches nothing.
                                        data.examId = response.data.examId
                                        getExamTopicList(data)
                                    }).build()
                            dialog.show(childFragmentManager, "CommitConfirmDialog")
                        } else {
                            data.examId = response.data.examId
                            getExamTopicList(data)
                        }
                    }

                    // On failure the message is toasted and the loading dialog is closed, with no
                    // retry.
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * Needs data.examId set by createExam. The fetched MockDetailBean lacks the list context, so
     * every field goTopicPage and the later pages read (mode flags, ids, exam days) is copied from
     * the row bean first.
     */
    @SuppressLint("CheckResult")
    private fun getExamTopicList(data: MockBean) {
        showLoadingDialog()
        DataManager.getInstance().frontFetchPaperInfoByMockIdAndPaperId(selectExamType, selectSubjectType, data.examId)
                .subscribe(object : OnResultListener<MockDetailBean> {
                    override fun onSuccess(response: BaseResponse<MockDetailBean>) {
                        dismissLoadingDialog()
                        response.data.type = data.type
                        response.data.typeType = data.typeType
                        response.data.examId = data.examId
                        response.data.isNormalMock = data.isNormalMock
                        response.data.isContinue = data.isContinue
                        response.data.mockId = data.mockId
                        response.data.paperId = data.paperId
                        response.data.examBeginDay = data.examBeginDay
                        response.data.examEndDay = data.examEndDay
                        goTopicPage(response.data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * The row title puts image spans over placeholder characters. Without the VIP prefix, "模
     * Paper" gets the type icon over index 0. With isFree == 0 the text becomes "VIP 模 Paper": the
     * VIP icon covers indices 0 to 3 ("VIP") and the type icon covers index 4, just past the
     * space.
     */
    private fun getSpannableString(data: MockBean): SpannableString {
        var strTemp: String
        // 类型是 模考
        val content = data.content
        var span: MyImgSpan = MyImgSpan(requireContext(), R.mipmap.ic_mock_m)
        if (type == TYPE_REAL) {
            span = MyImgSpan(requireContext(), R.mipmap.ic_mock_z)
            strTemp = "真 $content"
        } else {
            strTemp = "模 $content"
        }
        val string: SpannableString
        if (data.isFree == 0) {
            strTemp = "VIP $strTemp"
            string = SpannableString(strTemp)
            val spanTemp = MyImgSpan(requireContext(), R.mipmap.ic_package_vip_tag)
            string.setSpan(spanTemp, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // Offsets 4 and 5 rely on the "VIP " prefix being exactly four characters.
            string.setSpan(span, 4, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            string = SpannableString(strTemp)
            string.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        return string
    }

    private fun goMockNoticePage(data: MockDetailBean) {
        MockNoticeActivity.newIntent(requireContext(), data)
    }

    /**
     * The ranking is identified by the mockId and paperId pair.
     */
    private fun goRankPage(data: MockBean) {
        RankActivity.newIntent(requireContext(), data.mockId, data.paperId)
    }

    /**
     * One record opens that result directly by its examId, while several records open the full
     * record list. The log line reads records[0] before the size check, so this expects at least
     * one record. The mark view that triggers it is only made visible when records is non-empty.
     */
    private fun goRecordPage(data: MockBean) {
        showLog("data.records.get(0).examId = " + (data.records[0] as MockBean.Record).examId)
        if (data.records.size == 1) {
            MockResultActivity.newIntent(requireContext(), (data.records[0] as MockBean.Record).examId, MockResultActivity.FROM_MOCK)
        } else {
            MockRecordActivity.newIntent(requireContext(), data)
        }
    }

    /**
     * isNormalMock = 0 : isContinue = 1 弹出继续上次试卷，否则进入考试须知页，
     * isNormalMock = 1 : 需要去检测本地是否有未完成的试卷，
     */
    private fun goTopicPage(data: MockDetailBean) {
        showLog("goTopicPage")
        // Server-side exams take their progress from the fetched paper. Local exams (isNormalMock
        // == 1) take it from the stored copy.
        if (data.isNormalMock == 0) {
            showLog("data.mockId = " + data.mockId)
            showLog("data.isContinue = " + data.isContinue)

            if (data.isContinue == 1) {
                val doneNumber = TopicUtils.getNetCacheDoneTopicNumber(data)
                // countdown is divided by 1000, so 90000 becomes 90 seconds left. storeCostTime is
                // set before the dialog so the topic page can resume from it.
                val time = (data.countdown / 1000).toInt()
                data.storeCostTime = data.totalTime
                showContinueDialog(data, doneNumber, time)
                showLog("showContinueDialog")
            } else {
                showLog("goTopicPage MockNoticeActivity")
                goMockNoticePage(data)
            }
        } else {
            showLog("isNormalMock = 1")
            // The local store is keyed by storeExamID. Finding no stored exam means there is
            // nothing to resume, so the notice page opens. Note that goMockNoticePage is called
            // from inside this execute block.
            execute {
                try {
                    val db = DBHelper.getExamDB(requireContext(), data.storeExamID)
                    if (db != null) {
                        val bean = JSON.parseObject(db.jsonStr, CommitExamBean::class.java)
                        // Answered topics from both lists are summed. For example, 3 objective and
                        // 2 subjective topics with isAnswer == 1 give 5, and a null or empty list
                        // adds nothing.
                        var doneNumber = 0
                        val otopicList = bean.otopicList
                        if (otopicList != null && otopicList.isNotEmpty()) {
                            for (topic in bean.otopicList) {
                                if (topic.isAnswer == 1) {
                                    doneNumber++
                                }
                            }
                        }
                        val stopicList = bean.stopicList
                        if (stopicList != null && stopicList.isNotEmpty()) {
                            for (topic in bean.stopicList) {
                                if (topic.isAnswer == 1) {
                                    doneNumber++
                                }
                            }
                        }
                        data.storeCostTime = db.costTime
                        showLog(" showContinueDialog data =" + data.storeCostTime)
                        // Remaining time is the paper's time minus the stored cost time. For
                        // example, 3600 - 1200 leaves 2400, which is passed to sec2HMSString.
                        showContinueDialog(data, doneNumber, data.time - db.costTime)
                    } else {
                        showLog("isNormalMock = 1 MockNoticeActivity")
                        goMockNoticePage(data)
                    }

                } catch (e: Exception) {
                    // A failure to read or parse is only printed, so no dialog or page opens and
                    // the click does nothing visible.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A fresh server-side exam (not continuing, isNormalMock 0) first shows the notice dialog,
     * whose confirm button creates the exam. Every other case creates it at once. Both paths pass
     * isRestart false, so a redo only happens from showContinueDialog.
     */
    private fun onStartExamClick(data: MockBean) {
        if (data.isContinue == 0 && data.isNormalMock == 0) {
            val dialog = MockNoticeDialog(data, View.OnClickListener{
                createExam(data, false)
            })
            dialog.show(childFragmentManager, "MockNoticeDialog")
        } else {
            createExam(data, false)

        }
    }

    /**
     * The left button redoes the exam and the right button resumes it on the topic page with the
     * stored progress. Because this can be called from the execute block, the dialog is built
     * inside runOnUiThread.
     */
    private fun showContinueDialog(data: MockDetailBean, doneNumber: Int, time: Int) {
        runOnUiThread {
            val dialog = CommonConfirmDialog.getBuilder()
                    .setTitle("是否完成上次试卷？")
                    .setInfo("上次试卷已做" + doneNumber + "题，剩余" + DateUtil.sec2HMSString(time))
                    .setNotice("注意: 若选择重做一次，则会清空上次试卷做题内容。")
                    .setLeftButtonText("重做一次").setRightButtonText("继续上次")
                    .setLeftButtonOnClick(View.OnClickListener {
                        // A local exam redoes by going to the notice page without creating a new
                        // exam on the server.
                        if (data.isNormalMock == 1) {
                            goMockNoticePage(data)
                        } else {
                            // Clearing isContinue means the copy made in getExamTopicList sends
                            // the new exam to the notice page rather than back to this dialog.
                            data.isContinue = 0
                            // 重新创建新的
                            createExam(data as MockBean, true)
                        }
                    })
                    .setRightButtonOnClick(View.OnClickListener {
                        showLog(" data =" + data.storeCostTime)
                        // 跳答题页
                        MockTopicActivity.newIntent(requireContext(), data, false)
                    }).build()
            dialog.show(childFragmentManager, "continueDoTopic")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun getItemLayout(): Int {
        return R.layout.item_mokao_guess
    }

    /**
     * Reads the current selection from appModel on every access, so each request uses whatever
     * exam type and subject are chosen at that moment.
     */
    val selectExamType: Int
        get() = appModel.selectExamType.dictCode

    val selectSubjectType: Int
        get() = appModel.selectSubject.dictCode

    override fun initView() {
        // The !! throws if the fragment was made without a "type" argument, so it must be created
        // through newInstance.
        type = arguments?.getInt("type")!!
    }

    /**
     * The button first gets one of three states: continue (server-side exam in progress), practice
     * again with the last score (records present), or start. The isNormalMock branch below can
     * then override that state.
     */
    override fun onItemConvert(holder: ViewHolder, data: MockBean, position: Int) {
        val tvCommit = holder.getView<TextView>(R.id.tv_commit)
        val tvMark = holder.getView<TextView>(R.id.tv_mark)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvDoneNum = holder.getView<TextView>(R.id.tv_done_num) // 已做题

        val tvRank = holder.getView<TextView>(R.id.tv_rank)
        val tvLimitTime = holder.getView<TextView>(R.id.tv_limit_time)


        val name = getSpannableString(data)
        tvName.text = name

        val string = getString(R.string.fromat_number_have_done)
        val spannableString = String.format(string, "" + data.totalDoneNum)
        tvDoneNum.text = spannableString
        // A paper that nobody has done yet has no ranking to show, so the rank link is hidden.
        if (data.totalDoneNum == 0L) {
            tvRank.visibility = View.GONE
        } else {
            tvRank.visibility = View.VISIBLE
        }
        tvRank.setOnClickListener { goRankPage(data) }
        tvMark.setOnClickListener { goRecordPage(data) }

        tvCommit.visibility = View.VISIBLE
        if (data.isContinue == 1 && data.isNormalMock != 1) {// 继续上次
            tvMark.visibility = View.GONE
            tvCommit.text = getString(R.string.str_continue_exam)
            tvCommit.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            tvCommit.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
        } else {// 开始考试
            if (!data.records.isNullOrEmpty()) {
                tvMark.text = data.records[0].score.toString() + "分"
                tvMark.visibility = View.VISIBLE
                tvCommit.text = getString(R.string.str_practice_agin)
                tvCommit.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                tvCommit.setBackgroundResource(R.drawable.shape_mock_black_line_box)
            } else {
                tvMark.visibility = View.GONE
                tvCommit.text = getString(R.string.str_start_exam)
                tvCommit.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
                tvCommit.setBackgroundResource(R.drawable.shape_mock_orange_line_box)
            }
        }

        // 显示继续考试
        if (data.isNormalMock == 1) {
            // The local-store lookup finishes asynchronously and overwrites the button as
            // "continue" when a stored exam exists, only while the holder is still bound to this
            // paper.
            tvCommit.setTag(R.id.tv_commit, data)
            execute {
                val db = DBHelper.getExamDB(requireContext(), data.storeExamID)
                runOnUiThread {
                    // The identity check drops a lookup result that arrives after this holder has
                    // been rebound to another row.
                    if (db != null && tvCommit.getTag(R.id.tv_commit) === data) {
                        tvCommit.visibility = View.VISIBLE
                        tvCommit.text = getString(R.string.str_continue_exam)
                        tvCommit.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                        tvCommit.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                    }
                }
            }
            // Local exams show no time-limit label.
            tvLimitTime.visibility = View.GONE
        } else {
            tvLimitTime.visibility = View.VISIBLE
            // For non-local papers, an existing record hides the button set above and leaves only
            // the score, which opens the records.
            if (!data.records.isNullOrEmpty()) {
                tvCommit.visibility = View.GONE
                tvMark.text = data.records[0].score.toString() + "分"
                tvMark.visibility = View.VISIBLE
            } else {
                tvCommit.visibility = View.VISIBLE
            }
        }

        tvCommit.setOnClickListener {
            // The exam only starts when checkLogin returns true.
            if (checkLogin()) {
                onStartExamClick(data)
            }
        }
    }

    /**
     * Loads one page for the current exam type, subject and list type. overLoad runs after both
     * success and failure, so the list's loading state ends either way.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance().frontListMock(selectExamType, selectSubjectType, type, page)
                .subscribe(object : OnResultListener<ListBean<MockBean>> {
                    override fun onSuccess(response: BaseResponse<ListBean<MockBean>>) {
                        val data = response.data
                        setData(data.list)
                        overLoad()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        overLoad()
                    }
                })
    }

    /**
     * Applies the same "VIP " prefix as getSpannableString, with the icon over the first three
     * characters.
     */
    fun setVipTag(textView: TextView, name: String) {
        val span = MyImgSpan(requireContext(), R.mipmap.ic_package_vip_tag)
        val string = SpannableString("VIP $name")
        string.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = string
    }

    companion object {
        /**
         * TYPE_MOCK and TYPE_REAL are the values stored in type and sent to frontListMock.
         */
        val TYPE_MOCK = 2
        val TYPE_REAL = 3

        /**
         * Puts the type under the "type" key that initView reads back.
         */
        fun newInstance(type: Int): MockListFragment {
            val args = Bundle()
            args.putInt("type", type)
            val fragment = MockListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
