/*
 * Runs a timed mock exam on the shared topic screen. The launching intent carries a
 * MockDetailBean, and its objective and subjective topics are merged into one list. Answers and
 * their times are gathered back into a CommitExamBean, which is used both for saving and for
 * handing in. How progress is kept depends on isNormalMock: when it is 1, progress is stored on
 * the device through DBHelper; otherwise it is cached on the server, and expiry triggers an
 * automatic hand-in with one retry. Server error codes open non-cancelable dialogs whose button
 * closes the activity.
 */
package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.cpa.util.dialog.CommonAlertDialog

open class MockTopicActivity : TopicActivity() {
    /**
     * Set from the intent in initTopicListData; later methods dereference it with !!, so they
     * depend on that having run first.
     */
    var data: MockDetailBean? = null
    /**
     * Counts failed automatic hand-ins in onTimeOut; nothing in this class resets it, so the limit
     * holds for the life of the activity instance.
     */
    var reCommitTimes: Int = 0

    /**
     * Objective topics are added before subjective ones, so list order follows that split. Each
     * topic gets its storage id from IDUtil before the list is handed to setTopicList.
     */
    override fun initTopicListData() {
        data = intent.getSerializableExtra("data") as MockDetailBean?
        val clearCache = intent.getBooleanExtra("clearCache", false)
        val list = ArrayList<Topic>()
        appModel.selectExamType.dictCode
        appModel.selectSubject.dictCode
        data?.otopics?.let {
            for (topic in it) {
                topic.topicIdStr = IDUtil.getStoreTopicID(data, topic)
                list.add(topic)
            }
        }
        data?.stopics?.let {
            for (topic in it) {
                topic.topicIdStr = IDUtil.getStoreTopicID(data, topic)
                list.add(topic)
            }
        }
        setExamBean(data)
        setTopicList(list, clearCache)

        // With clearCache the paper starts fresh, with zero elapsed time and the full data.time as
        // countdown; otherwise the stored elapsed time is restored.
        if (clearCache) {
            setCostTime(0)
            setCountDownTime(data!!.time)
        } else {
            showLog("storeCostTime = " + data!!.storeCostTime)
            setCostTime(data!!.storeCostTime)
            // For a non-normal mock, the remaining time is countdown divided by 1000 and
            // truncated, so 125500 gives 125. For a normal mock it is time minus storeCostTime, so
            // 3600 and 900 leave 2700.
            setCountDownTime(if (data != null && data!!.isNormalMock == 0) (data!!.countdown / 1000).toInt() else data?.time!! - data!!.storeCostTime)
        }
    }

    /**
     * Manual hand-in: the server returns the record id, which goes to goResultPage. The loading
     * dialog shown here is dismissed either there or in onFail.
     */
    override fun onCommitExam() {
        showLoadingDialog()
        val commitExamBean = createCommitExamBean()
        DataManager.getInstance()
                .handPaper(commitExamBean)
                .subscribe(object : DataHelper.OnResultListener<Long?> {
                    override fun onSuccess(response: BaseResponse<Long?>) {
                        // Both steps run inside execute; goResultPage dismisses the loading dialog
                        // once the result request completes.
                        execute {
                            cleanTopicStore()
                            goResultPage(response.data!!)
                        }
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                        // Any other failure code only shows the toast and leaves the paper open
                        // for another attempt.
                        if (code == 130004) {//在模考展示时间外答题
                            showTimeOutDialog()
                        }

                    }
                })
    }

    /**
     * Shown after an automatic hand-in succeeds. Its only button requests the result for recordId
     * and finishes this screen.
     */
    fun showAutoCommitDialog(recordId: Long) {
        val dialog = CommonAlertDialog.getBuilder()
                .setInfo("考试已结束，系统已自动为您交卷")
                .setCancelable(false)
                .setButtonText(getString(R.string.str_I_know))
                .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                    override fun onClick(dialog: CommonAlertDialog) {
                        goResultPage(recordId)
                        finish()
                    }

                }).build()
        dialog.show(supportFragmentManager, "showAutoCommitDialog")
    }

    /**
     * Shown once the automatic retry has also failed. A null reason is rendered by the string
     * template as the text "null".
     */
    fun showAutoCommitFailDialog(reason: String?) {
        val dialog = CommonAlertDialog.getBuilder()
                .setTitle("交卷失败")
                .setInfo("原因: $reason")
                .setCancelable(false)
                .setButtonText(getString(R.string.str_I_know))
                .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                    override fun onClick(dialog: CommonAlertDialog) {
                        finish()
                    }

                }).build()
        dialog.show(supportFragmentManager, "showAutoCommitFailDialog")
    }

    /**
     * Opened when caching answers fails with 130013 because the paper was already submitted; the
     * only button closes the screen.
     */
    private fun showExitExamNoticeDialog() {
        val dialog = CommonAlertDialog.getBuilder()
                .setInfo("试卷已提交，无法继续做题")
                .setCancelable(false)
                .setButtonText(getString(R.string.str_I_know))
                .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                    override fun onClick(dialog: CommonAlertDialog) {
                        finish()
                    }

                }).build()
        dialog.show(supportFragmentManager, "showExitExamNoticeDialog")
    }

    /**
     * Opened when caching answers fails with 130009 because the paper is open in the web client.
     */
    private fun showExitExamPageDialog() {
        val dialog = CommonAlertDialog.getBuilder()
                .setInfo("此试卷正在网页端答题中，App不能继续答题")
                .setCancelable(false)
                .setButtonText(getString(R.string.str_I_know))
                .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                    override fun onClick(dialog: CommonAlertDialog) {
                        finish()
                    }

                }).build()
        dialog.show(supportFragmentManager, "showExitExamPageDialog")
    }

    /**
     * Shared by hand-in failure code 130004 and caching failure code 130014. No button text is set
     * here, so the label is whatever the builder uses by default.
     */
    fun showTimeOutDialog() {
        val dialog = CommonAlertDialog.getBuilder()
                .setInfo(getString(R.string.str_exam_limit_time_out_notice))
                .setCancelable(false)
                .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                    override fun onClick(dialog: CommonAlertDialog) {
                        finish()
                    }
                }).build()
        dialog.show(supportFragmentManager, "CommonAlertDialog")
    }

    /**
     * Saves progress without handing in; both branches save the same payload that a hand-in would
     * send.
     */
    override fun onSaveExam() {
        val commitExamBean = createCommitExamBean()
        // Normal mocks keep progress on the device. The bean is serialized to JSON with fastjson
        // and stored together with the elapsed time. Nothing is saved if getExamStoreBean returns
        // null.
        if (data!!.isNormalMock == 1) {
            val examStoreBean = getExamStoreBean()
            if (examStoreBean != null) {
                examStoreBean.storeCostTime = getCostTime()
                examStoreBean.storeJsonStr = JSON.toJSONString(commitExamBean)
                DBHelper.insertOrUpdateExam(this, examStoreBean)
                showLog("save " + examStoreBean.storeExamID)
            }
        } else {
            // Other mocks cache answers on the server. Success needs no action, and any failure
            // code other than the three below is ignored.
            DataManager.getInstance()
                    .cacheMockAnswer(commitExamBean)
                    .subscribe(object : DataHelper.OnResultListener<String?> {
                        override fun onSuccess(response: BaseResponse<String?>) {

                        }

                        override fun onFail(code: Int?, message: String?) {
                            if (code != null && code == 130009) {
                                showExitExamPageDialog()
                            } else if (code != null && code == 130013) {
                                showExitExamNoticeDialog()
                            } else if (code != null && code == 130014) {//在模考展示时间外答题
                                showTimeOutDialog()
                            }
                        }
                    })
        }
    }

    /**
     * Builds the payload from the selected exam type and subject, the identifiers in data, the
     * total elapsed time, and each topic in mTopicList. data must already be set.
     */
    fun createCommitExamBean(): CommitExamBean {

        val commitExamBean = CommitExamBean()

        appModel.selectExamType
        commitExamBean.examType = appModel.selectExamType.dictCode
        commitExamBean.subjectType = appModel.selectSubject.dictCode

        commitExamBean.examId = data!!.examId
        commitExamBean.mockId = data!!.mockId
        commitExamBean.paperId = data!!.paperId
        commitExamBean.type = data!!.type

        val time = getCostTime()
        commitExamBean.totalTime = time
        val oTopics = ArrayList<CommitExamBean.OTopic>()
        val sTopics = ArrayList<CommitExamBean.STopic>()
        // Topics of other types are skipped. For example, two ObjectiveTopic and one
        // SubjectiveTopic give an otopicList of size 2 and an stopicList of size 1.
        for (topic in mTopicList) {
            if (topic is ObjectiveTopic) {
                val oTopic = CommitExamBean.OTopic()
                oTopic.topicId = topic.topicId
                oTopic.topicNum = topic.number
                oTopic.isFlag = topic.isFlag
                // An objective topic counts as answered when commitAnswers holds at least one
                // entry; null and empty both give 0.
                if (topic.commitAnswers.isNullOrEmpty()) {
                    oTopic.isAnswer = 0
                } else {
                    oTopic.isAnswer = 1
                }
                oTopic.answer = topic.commitString
                oTopic.costTime = topic.costTime
                oTopics.add(oTopic)
            } else if (topic is SubjectiveTopic) {
                val sTopic = CommitExamBean.STopic()
                sTopic.stopicId = topic.topicId
                sTopic.topicNum = topic.number
                sTopic.isFlag = topic.isFlag
                // Completion comes from isTopicDone, not from the sub-question answers gathered
                // below.
                if (isTopicDone(topic)) {//这个题是否已做完
                    sTopic.isAnswer = 1
                } else {
                    sTopic.isAnswer = 0
                }
                val answers = ArrayList<CommitExamBean.Answer>()
                // One Answer per sub-question, carrying its id, typed input and own cost time. The
                // topic's overall time is sent separately as totalTime.
                for (quest in topic.squestions) {
                    val answer = CommitExamBean.Answer()
                    showLog(" quest.costTime = " + quest.costTime)
                    answer.squestionId = quest.getId()
                    answer.answer = quest.answerInput
                    answer.costTime = quest.costTime
                    answers.add(answer)
                }
                sTopic.totalTime = topic.costTime
                sTopic.answers = answers
                sTopics.add(sTopic)
            }
            commitExamBean.otopicList = oTopics
            commitExamBean.stopicList = sTopics
        }
        return commitExamBean
    }

    //跳转到结果页
    open fun goResultPage(recordId: Long) {
        // Fetches the scored result for recordId under the selected exam type and subject, then
        // opens MockResultActivity with the FROM_MOCK source and closes this screen. On failure it
        // also closes, after which the message is toasted.
        DataManager.getInstance()
                .fetchExamResult(MyApplication.context!!.selectExamType.dictCode,
                        MyApplication.context!!.selectSubject.dictCode,
                        recordId)
                .subscribe(object : DataHelper.OnResultListener<MockResultBean?> {
                    override fun onSuccess(response: BaseResponse<MockResultBean?>) {
                        dismissLoadingDialog()
                        // The record id is written into examId on the returned bean before it is
                        // passed on.
                        response.data!!.examId = recordId
                        MockResultActivity.newIntent(this@MockTopicActivity, response.data!!, MockResultActivity.FROM_MOCK)
                        finish()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        finish()
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * Runs when the countdown expires. Only a missing data or a non-normal mock is handed in
     * automatically; a normal mock does nothing here.
     */
    override fun onTimeOut() {
        if (data == null || data?.isNormalMock != 1) {
            // The counter allows the first attempt and one retry. Each failed attempt increments it
            // before re-entering, so no request is sent after the retry has failed.
            if (reCommitTimes < 2) {
                val commitExamBean = createCommitExamBean()
                DataManager.getInstance()
                        .handPaper(commitExamBean)
                        .subscribe(object : DataHelper.OnResultListener<Long?> {
                            // Success opens the notice whose button leads to the results, and
                            // clears the stored topics.
                            override fun onSuccess(response: BaseResponse<Long?>) {
                                showAutoCommitDialog(response.data!!)
                                execute { cleanTopicStore() }
                            }

                            override fun onFail(code: Int?, message: String?) {
                                showToast(message)
                                dismissLoadingDialog()
                                //重试一次后仍失败才弹交卷失败
                                if (reCommitTimes >= 1) {
                                    showAutoCommitFailDialog(message)
                                }
                                reCommitTimes++
                                onTimeOut()
                            }

                        })
            }
        }
    }

    companion object {

        /**
         * Always starts MockTopicActivity itself with the two extras that initTopicListData reads
         * back. Passing true for clearCache starts the paper fresh; false resumes the stored time.
         */
        fun newIntent(context: Context, data: MockDetailBean, clearCache: Boolean) {
            val intent = Intent(context, MockTopicActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("clearCache", clearCache)
            context.startActivity(intent)
        }
    }

}
