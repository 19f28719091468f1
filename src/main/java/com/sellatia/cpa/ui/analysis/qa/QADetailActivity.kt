/*
 * Shows one question-and-answer thread as a list of questions, each with its answer or a pending
 * state, loaded by mainId through DataManager.QAdetail. newIntent passes mainId and fromMy.
 * initView reads them, closes the screen when mainId is 0, and adds a topic header only when
 * fromMy. requestData fills the list and, only when fromMy, the header through setTopicData, which
 * also stores topicInfo. topicInfo is the shared state for the later follow-up flow:
 * onQuestionMore fetches remaining counts, canCommit decides, and showMorAskDialog opens the
 * dialog and reloads the list when it closes. Tapping the header opens an analysis screen through
 * goTopicPage.
 */
package com.sellatia.cpa.ui.analysis.qa

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.qa.QADetailBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QuestionTimesBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.ui.analysis.comment.ShowCommentAnalysisActivity
import com.sellatia.cpa.ui.my.qa.MakeQAScoreActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.BaseDialogFragment
import com.sellatia.cpa.widget.ShowTopicView
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.layout_qa_detail_header.*

class QADetailActivity : BaseRecycleActivity<QAItemBean>() {
    // Controls the header, the scoring button, the follow-up button and the loading of topic data.
    // While false, topicInfo is never set.
    var fromMy = false
    // Id of the thread passed to QAdetail. A value of 0 means the extra was missing.
    var mainId: Long = 0
    // Set only in setTopicData, so it stays null unless fromMy is true and the load succeeded.
    // Readers use safe calls for that reason.
    var topicInfo: QADetailBean.TopicInfo? = null
    // Created lazily and reused for every follow-up on this screen.
    var mMoreAskDialog: MoreAskDialog? = null

    override fun initView() {
        super.initView()
        // The whole thread comes in one response, so paging is off and requestData ignores its
        // page argument.
        setLoadMoreAble(false)
        mainId = intent.getLongExtra("mainId", 0)
        fromMy = intent.getBooleanExtra("fromMy", false)
        // 0 is getLongExtra's default, so a launch without mainId closes at once. The return skips
        // the title and the header.
        if (mainId == 0L) {
            finish()
            return
        }
        setTitleText("答疑详情")
        if (fromMy) {
            // setTopicData's synthetic view accesses need this header. It only exists when fromMy,
            // and setTopicData is only called in that case.
            val header = View.inflate(this, R.layout.layout_qa_detail_header, null)
            addHeaderView(header, false)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_qa_detail_question
    }

    override fun onItemConvert(holder: ViewHolder, data: QAItemBean, position: Int) {
        val qa_avatar = holder.getView<UserAvatarView>(R.id.uav_avatar)
        val tv_nickname = holder.getView<TextView>(R.id.tv_nickname)
        val tv_user_question_time = holder.getView<TextView>(R.id.tv_user_question_time)
        val tv_question_content = holder.getView<TextView>(R.id.tv_question_content)
        val tv_teacher_answering = holder.getView<TextView>(R.id.tv_teacher_answering)
        val cl_answer = holder.getView<View>(R.id.cl_answer)
        val uav_teacher = holder.getView<UserAvatarView>(R.id.uav_teacher)
        val tv_teacher_name = holder.getView<TextView>(R.id.tv_teacher_name)
        val tv_teacher_answer_time = holder.getView<TextView>(R.id.tv_teacher_answer_time)
        val show_topic = holder.getView<ShowTopicView>(R.id.show_topic)
        val ll_score = holder.getView<View>(R.id.ll_score)
        val rb = holder.getView<RatingBar>(R.id.rb)
        val tv_comment = holder.getView<TextView>(R.id.tv_comment)
        val tv_scoring = holder.getView<TextView>(R.id.tv_scoring)
        val tv_question_more = holder.getView<TextView>(R.id.tv_question_more)
        val iv_question_more = holder.getView<View>(R.id.iv_question_more)
        qa_avatar.setUserLogoUrl(data.fromUserAvatar)
        tv_nickname.text = data.fromUserName
        tv_user_question_time.text = DateUtil.getDateString(data.createTime, "yyyy-MM-dd HH:mm")
        tv_question_content.text = data.content
        // No answer yet, so the answer block is hidden and the pending text is shown instead.
        if (data.answer == null) {
            cl_answer.visibility = View.GONE
            tv_teacher_answering.visibility = View.VISIBLE
        } else {
            cl_answer.visibility = View.VISIBLE
            tv_teacher_answering.visibility = View.GONE
            //老师头像
            uav_teacher.setUserLogoRes(R.mipmap.ic_gxy_qa)
            tv_teacher_answer_time.text = DateUtil.getDateString(data.answer.createTime, "yyyy-MM-dd HH:mm")
            show_topic.setTopicContent(data.answer.content)
            //答疑是否能评分 1:能 null 不能
            val canEvaluation = data.answer.canEvaluation
            // canEvaluation 1 means the answer can still be scored: the stars are hidden and the
            // scoring button appears only when fromMy. Any other value, null included, shows the
            // stars with answer.star as progress.
            if (canEvaluation != null && canEvaluation == 1) {
                //可评分
                ll_score.visibility = View.GONE
                if (fromMy) {
                    tv_scoring.visibility = View.VISIBLE
                    tv_scoring.setOnClickListener {
                        onCommentAnswer(data)
                    }
                } else {
                    tv_scoring.visibility = View.GONE
                }
            } else {
                //不可评分
                tv_scoring.visibility = View.GONE
                ll_score.visibility = View.VISIBLE
                rb.progress = data.answer.star
            }
            // Setting "" explicitly keeps a recycled row from showing the comment of an earlier
            // item.
            if (StringUtils.isEmpty(data.answer.evaluationContent)) {
                tv_comment.text = ""
            } else {
                tv_comment.text = data.answer.evaluationContent
            }
        }

        //更多追问
        if (position == getListData()!!.size - 1 && data.answer != null && fromMy) {
            tv_question_more.visibility = View.VISIBLE
            tv_question_more.setOnClickListener { v -> onQuestionMore(data) }
        } else {
            tv_question_more.visibility = View.GONE
        }
        // Position 0 hides this view and every later row shows it.
        if (position == 0) {
            iv_question_more.visibility = View.GONE
        } else {
            iv_question_more.visibility = View.VISIBLE
        }

    }

    override fun requestData(page: Int) {
        DataManager.getInstance().QAdetail(mainId).subscribe(object : DataHelper.OnResultListener<QADetailBean> {
            override fun onSuccess(response: BaseResponse<QADetailBean>) {
                // Replaces the list with the questions of the response. On failure only overLoad
                // runs and the list keeps its old contents.
                setData(response.data.questions)
                if (fromMy) {
                    // The header is filled only when fromMy, because the header view is added only
                    // in that case.
                    setTopicData(response.data.topicInfo)
                }
            }

            override fun onFail(code: Int?, message: String?) {
                overLoad()
            }
        })
    }

    private fun onCommentAnswer(data: QAItemBean) {
        // Opens scoring for the answer's id. Does nothing when there is no answer.
        if (data.answer != null) {
            MakeQAScoreActivity.newIntent(this, data.answer.id)
        }
    }

    private fun onQuestionMore(data: QAItemBean) {
        var topicType = topicInfo?.topicType
        // A topicType of 4 is sent as 2 in the first argument, while the unmapped type goes in the
        // second. For example, 4 becomes (2, 4).
        if (topicType == 4) {
            topicType = 2
        }
        var stopTopicId: Long? = null
        // Takes the first small question's id, or null when there is none.
        if (topicInfo?.stopicQuestion?.isNotEmpty() == true) {
            stopTopicId = topicInfo!!.stopicQuestion[0].id
        }
        // If topicInfo is still null, every argument taken from it is null. A failed request shows
        // nothing.
        DataManager.getInstance().allQuestionTimes(topicType, topicInfo?.topicType, topicInfo?.id, stopTopicId, 3, topicInfo?.subjectType)
                .subscribe(object : DataHelper.OnResultListener<QuestionTimesBean> {
                    override fun onSuccess(response: BaseResponse<QuestionTimesBean>) {
                        // canCommit shows its own toast for each refusal, so the dialog opens only
                        // when every check passes.
                        if (canCommit(response.data)) {
                            showMorAskDialog(data, response.data)
                        }
                    }

                    override fun onFail(code: Int?, message: String?) {

                    }
                })
    }

    private fun setTopicData(data: QADetailBean.TopicInfo) {
        topicInfo = data
        tv_topic_type?.text = data.typeContent

        //题目展示HTML
        tv_content?.setHtmlText(data.title)
        // Type 1 hides the cl_question block, and every other type shows it.
        if (data.topicType == 1) {
            //客观题
            cl_question?.visibility = View.GONE
        } else {
            cl_question?.visibility = View.VISIBLE
        }
        // A null or empty stopicQuestion gives the deleted label. Otherwise the label uses the
        // first entry's sequenceNum, so sequenceNum 3 gives "问题3".
        if (data.stopicQuestion == null || data.stopicQuestion.isEmpty()) {
            tv_question.text = "小问被删除"
        } else {
            tv_question.text = "问题" + data.stopicQuestion[0].sequenceNum
        }
        // The listener captures this TopicInfo, so a tap uses the data from the last successful
        // load.
        v_topic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goTopicPage(data)
            }
        })
    }

    private fun showMorAskDialog(data: QAItemBean, timesBean: QuestionTimesBean) {
        if (mMoreAskDialog == null) {
            mMoreAskDialog = MoreAskDialog()
        }
        // The item, topicInfo and counts are set again on each call, so a reused dialog shows the
        // current follow-up.
        mMoreAskDialog?.setItemData(topicInfo, data)
        mMoreAskDialog?.setTimesBean(timesBean)
        mMoreAskDialog?.show(supportFragmentManager, "showMoreAskDialog")
        // The listener is set after show on every call. When the dialog closes, refresh reloads
        // the thread.
        mMoreAskDialog?.setOnDismissListener(object : BaseDialogFragment.OnDismissListener {
            override fun onDismiss() {
                refresh()
            }
        })
    }


    /**
     * 是否可以提交答疑
     */
    fun canCommit(data: QuestionTimesBean?): Boolean {
        // Checks run in order: null data, VIP status, a deleted small question for types 2 and 4,
        // the per-topic limit, then the total count. The first check that fails shows a toast and
        // returns false.
        if (data == null) {
            return false
        }
        //如果不是VIP，不能提交答疑
        if (!appModel.isVip) {
            showToast("非VIP学员不能提交答疑")
            return false
        }
        if (topicInfo?.topicType == 2 || topicInfo?.topicType == 4) {
            if (topicInfo?.stopicQuestion == null || topicInfo!!.stopicQuestion.isEmpty()) {
                //数据库该问已被删除
                showToast("该问已被删除,不能追问")
                return false
            }
        }
        // topicTimes 0 gives a message chosen by topicType that includes maxTopicTimes. For
        // example, type 2 with maxTopicTimes 5 shows "主观题每个问最多提问5个".
        if (data.topicTimes == 0) {
            if (topicInfo != null && topicInfo!!.topicType == 1) {//如果是客观题
                showToast("每个客观题提问数量最多" + data.maxTopicTimes + "个")
            } else if (topicInfo != null && topicInfo!!.topicType == 2) {//如果是主观题
                showToast("主观题每个问最多提问" + data.maxTopicTimes + "个")
            } else if (topicInfo != null && topicInfo!!.topicType == 4) {//如果是速刷题
                showToast("速刷题每个问最多提问" + data.maxTopicTimes + "个")
            } else {
                showToast("每个题最多提问" + data.maxTopicTimes + "个")
            }
            return false
        }
        // Reached only when the per-topic count is nonzero but the total count is 0.
        if (data.times == 0) {//如果提问次数为0
            showToast("提问次数为0 ，不能提问")
            return false
        }
        return true
    }

    /***
     * 去题目解析页面
     */
    private fun goTopicPage(data: QADetailBean.TopicInfo) {
        // Every branch below dismisses this dialog, whether the request succeeds, fails, or is
        // never sent.
        showLoadingDialog()
        val requestTopicBean = RequestTopicBean()
        // type keeps the raw value while topicType maps 4 to 2. For example, a type-4 topic gives
        // type 4 and topicType 2.
        requestTopicBean.type = data.topicType
        requestTopicBean.topicType = data.topicType
        //速刷题作为类型2 查解析
        if (requestTopicBean.topicType == 4) {
            requestTopicBean.topicType = 2
        }
        requestTopicBean.topicId = data.id
        // questionId stays unset when there is no small question.
        if (data.stopicQuestion == null || data.stopicQuestion.isEmpty()) {
            //                        题目是空的
        } else {
            requestTopicBean.questionId = data.stopicQuestion[0].id
        }
        requestTopicBean.examType = data.examType
        requestTopicBean.subjectType = data.subjectType

        // The single objective result is wrapped in nested one-element lists inside
        // MockResultBean.otopicInfo, so it can be passed to ShowCommentAnalysisActivity.newIntent.
        if (data.topicType == 1) {
            DataManager.getInstance().singleOTopicResolve(data.id).subscribe(object : DataHelper.OnResultListener<OTopicAnalysis> {
                override fun onSuccess(response: BaseResponse<OTopicAnalysis>) {
                    dismissLoadingDialog()
                    val mockResultBean = MockResultBean()
                    val oTopicInfoLists: MutableList<MockResultBean.OTopicInfoList> = ArrayList()
                    val oTopicInfo: MutableList<OTopicAnalysis> = ArrayList()
                    val oTopicInfoList = MockResultBean.OTopicInfoList()
                    oTopicInfo.add(response.data)
                    oTopicInfoList.otopicInfo = oTopicInfo
                    oTopicInfoLists.add(oTopicInfoList)
                    mockResultBean.otopicInfo = oTopicInfoLists
                    ShowCommentAnalysisActivity.newIntent(this@QADetailActivity, mockResultBean, requestTopicBean)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        } else if (data.topicType == 2 || data.topicType == 4) {
            // Types 2 and 4 need the first small question's id. Without it no request is sent and
            // the deleted toast is shown.
            if (data.stopicQuestion != null && !data.stopicQuestion.isEmpty()) {
                DataManager.getInstance().singleSTopicResolve(data.id, data.stopicQuestion[0].id).subscribe(object : DataHelper.OnResultListener<STopicAnalysis> {
                    override fun onSuccess(response: BaseResponse<STopicAnalysis>) {
                        dismissLoadingDialog()
                        val mockResultBean = MockResultBean()
                        val sTopicInfoLists: MutableList<MockResultBean.STopicInfoList> = ArrayList()
                        val sTopicInfo: MutableList<STopicAnalysis> = ArrayList()
                        // Mirrors the objective branch, using stopicInfo instead.
                        val sTopicInfoList = MockResultBean.STopicInfoList()
                        sTopicInfo.add(response.data)
                        sTopicInfoList.stopicInfo = sTopicInfo
                        sTopicInfoLists.add(sTopicInfoList)
                        mockResultBean.stopicInfo = sTopicInfoLists
                        ShowCommentAnalysisActivity.newIntent(this@QADetailActivity, mockResultBean, requestTopicBean)

                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
            } else {
                //                        题目是空的
                dismissLoadingDialog()
                showToast("该问已被删除")
            }
        } else {
//                        题目有误
            dismissLoadingDialog()
            showToast("该问已被删除")
        }
    }

    companion object {
        /**
         * Starts the activity directly instead of returning an Intent. The extra keys must match
         * those read in initView.
         */
        fun newIntent(context: Context, mainId: Long, fromMy: Boolean) {
            val intent = Intent(context, QADetailActivity::class.java)
            intent.putExtra("mainId", mainId)
            intent.putExtra("fromMy", fromMy)
            context.startActivity(intent)
        }
    }
}
