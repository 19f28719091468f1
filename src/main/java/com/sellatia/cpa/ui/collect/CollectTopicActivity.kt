/*
 * Runs a practice session over collected topics on top of TopicActivity. initTopicListData reads
 * an ExamPointTopicBean, chapterId and isSingle from the launching intent, puts the objective
 * topics and then the subjective ones into one list, and hands that list to the base class.
 * onCommitExam and onSaveExam both build their payload with createCommitExamBean from the answered
 * state of mTopicList. On a successful submit, the returned exam id goes to goResultPage, which
 * fetches the result, opens the matching result screen and finishes this activity. chapterId and
 * isSingle are read later by the commit and result code, so initTopicListData has to run before
 * them.
 */
package com.sellatia.cpa.ui.collect

import android.content.Context
import android.content.Intent
import android.util.Log
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.exam.ExamStorable
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class CollectTopicActivity: TopicActivity() {
    /**
     * Chapter the topics belong to. It is 0 when the intent has no "chapterId" extra, and it is
     * copied unchanged into every CommitExamBean.
     */
    var chapterId = 0
    /**
     * Set to 1 when launched for a single topic, as NewCollectFragment does; 0 otherwise. It is
     * sent with the commit and picks the result screen in goResultPage.
     */
    var isSingle = 0

    override fun initTopicListData() {
        LogSaveManager.getInstance().record(Log.INFO, "/CollectTopicActivity", "method:initTopicListData")
        MonitorTime.start()
        // Null when the "data" extra is missing, and then both loops below are skipped and the
        // list is empty.
        var examPointTopics =
            intent.getSerializableExtra("data") as ExamPointTopicBean?
        chapterId = intent.getIntExtra("chapterId", 0)
        isSingle = intent.getIntExtra("isSingle", 0)
        val topics: MutableList<Topic> = ArrayList()
        // Objective topics are added first, so when a bean holds both kinds the first list entry
        // is objective; goResultPage relies on the type of mTopicList[0].
        if (examPointTopics != null && examPointTopics.otopics != null) {
            for (topic in examPointTopics.otopics) {
                topics.add(topic)
            }
        }
        if (examPointTopics != null && examPointTopics.stopics != null) {
            for (topic in examPointTopics.stopics) {
                topics.add(topic)
            }
        }
        setTopicList(topics, true)
        MonitorTime.end("com/sellatia/cpa/ui/collect/CollectTopicActivity", "method:initTopicListData")
    }

    override fun onCommitExam() {
        LogSaveManager.getInstance().record(Log.INFO, "/CollectTopicActivity", "method:onCommitExam")
        MonitorTime.start()
        showLoadingDialog()
        val commitExamBean: CommitExamBean = createCommitExamBean()
        DataManager.getInstance()
            .submitCollectTopic(commitExamBean)
            .subscribe(object : DataHelper.OnResultListener<Long?> {
                override fun onSuccess(response: BaseResponse<Long?>) {
                    // The store cleanup is handed to execute before fetching the result; the
                    // loading dialog stays up until goResultPage's callback dismisses it.
                    execute { cleanTopicStore() }
                    // response.data!! throws if the server reports success with no exam id.
                    goResultPage(response.data!!.toLong())
                }

                override fun onFail(code: Int?, message: String?) {
                    // On failure the dialog is closed and the user stays on the sheet, so they can
                    // commit again.
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/collect/CollectTopicActivity", "method:onCommitExam")
    }

    override fun onSaveExam() {
        LogSaveManager.getInstance().record(Log.INFO, "/CollectTopicActivity", "method:onSaveExam")
        MonitorTime.start()
        // With no store record nothing is written.
        val examStoreBean: ExamStorable? = getExamStoreBean()
        if (examStoreBean != null) {
            examStoreBean.storeCostTime = getCostTime()
            // Uses the same payload that a commit would send, so a saved record matches what would
            // have been submitted at that moment.
            examStoreBean.storeJsonStr = JSON.toJSONString(createCommitExamBean())
            DBHelper.insertOrUpdateExam(this, examStoreBean)
        }
        MonitorTime.end("com/sellatia/cpa/ui/collect/CollectTopicActivity", "method:onSaveExam")
    }

    fun createCommitExamBean(): CommitExamBean {
        LogSaveManager.getInstance().record(Log.INFO, "/CollectTopicActivity", "method:createCommitExamBean")
        MonitorTime.start()
        val commitExamBean = CommitExamBean()
        // Both !! calls throw if no exam type or subject has been selected in appModel.
        commitExamBean.examType = appModel.getSelectExamType()!!.dictCode
        commitExamBean.subjectType = appModel.getSelectSubject()!!.dictCode
        commitExamBean.chapterId = chapterId
        commitExamBean.totalTime = getCostTime()
        commitExamBean.isSingle = isSingle
        val commitOTopics: MutableList<CommitExamBean.OTopic> = ArrayList()
        val commitSTopics: MutableList<CommitExamBean.STopic> = ArrayList()
        // Each topic is converted according to its runtime type; a topic that is neither
        // ObjectiveTopic nor SubjectiveTopic adds nothing.
        for (topic in mTopicList) {
            if (topic is ObjectiveTopic) {
                val commitOTopic = CommitExamBean.OTopic()
                val objectiveTopic: ObjectiveTopic = topic
                commitOTopic.topicId = objectiveTopic.getTopicId()
                commitOTopic.topicNum = objectiveTopic.getNumber()
                commitOTopic.isFlag = objectiveTopic.getIsFlag()
                // isAnswer is 1 when at least one commit answer exists, and 0 for a null or empty
                // list. For example, commitAnswers [A] gives 1 and [] gives 0.
                if (objectiveTopic.getCommitAnswers() == null || objectiveTopic.getCommitAnswers()
                        .isEmpty()
                ) {
                    commitOTopic.isAnswer = 0
                } else {
                    commitOTopic.isAnswer = 1
                }
                // The answer string and cost time are sent even when isAnswer is 0.
                commitOTopic.answer = objectiveTopic.getCommitString()
                commitOTopic.costTime = objectiveTopic.getCostTime()
                commitOTopics.add(commitOTopic)
            } else if (topic is SubjectiveTopic) {
                val commitSTopic: CommitExamBean.STopic = CommitExamBean.STopic()
                val subjectiveTopic: SubjectiveTopic = topic
                commitSTopic.stopicId = subjectiveTopic.getTopicId()
                commitSTopic.topicNum = subjectiveTopic.getNumber()
                commitSTopic.isFlag = subjectiveTopic.getIsFlag()
                if (subjectiveTopic.getCommitAnswers() == null || subjectiveTopic.getCommitAnswers()
                        .isEmpty()
                ) {
                    commitSTopic.isAnswer = 0
                } else {
                    commitSTopic.isAnswer = 1
                    val answerList: MutableList<CommitExamBean.Answer> = ArrayList()
                    // Each commit answer becomes one Answer entry. An entry that is not a
                    // Squestions is still added, but empty, so the answer count always equals the
                    // size of commitAnswers.
                    for (`object` in subjectiveTopic.getCommitAnswers()) {
                        val answer: CommitExamBean.Answer = CommitExamBean.Answer()
                        if (`object` is SubjectiveTopic.Squestions) {
                            val squestions: SubjectiveTopic.Squestions = `object`
                            answer.squestionId = squestions.getId()
                            answer.answer = squestions.answerInput
                            answer.costTime = squestions.costTime
                        }
                        answerList.add(answer)
                    }
                    commitSTopic.answers = answerList
                }
                // For subjective topics the topic's cost time goes into totalTime, and
                // per-question times go into each Answer.
                commitSTopic.totalTime = subjectiveTopic.getCostTime()
                commitSTopics.add(commitSTopic)
            }
            // Both lists are assigned on every loop pass. With an empty mTopicList they are never
            // assigned on the bean.
            commitExamBean.otopicList = commitOTopics
            commitExamBean.stopicList = commitSTopics
        }
        return commitExamBean
    }

    private fun goResultPage(examId: Long) {
        LogSaveManager.getInstance().record(Log.INFO, "/CollectTopicActivity", "method:goResultPage")
        MonitorTime.start()
        // Exam type and subject are read from the application context here, not from appModel as
        // in createCommitExamBean.
        DataManager.getInstance()
            .fetchExamResult(MyApplication.getContext().selectExamType.dictCode
                , MyApplication.getContext().selectSubject.dictCode, examId)
            .subscribe(object : DataHelper.OnResultListener<MockResultBean?> {
                override fun onSuccess(response: BaseResponse<MockResultBean?>) {
                    dismissLoadingDialog()
                    // In single mode the analysis screen gets the first entry of the first group,
                    // taken from otopicInfo or stopicInfo according to the first topic's type.
                    if (isSingle == 1) {
                        if (mTopicList[0] is ObjectiveTopic) {
                            SingleTopicAnalysisActivity.newIntent(this@CollectTopicActivity, response.data!!.otopicInfo[0].otopicInfo[0])
                        } else {
                            SingleTopicAnalysisActivity.newIntent(this@CollectTopicActivity, response.data!!.stopicInfo[0].stopicInfo[0])
                        }
                    } else {
                        // The exam id is copied into the result bean before MockResultActivity is
                        // opened with FROM_COLLECT.
                        response.data!!.examId = examId
                        MockResultActivity.newIntent(
                            this@CollectTopicActivity,
                            response.data!!,
                            MockResultActivity.FROM_COLLECT
                        )
                    }
                    // The sheet is closed after the next screen is started, so going back skips
                    // it.
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    // A failed result fetch also closes the sheet, even though the exam was
                    // already submitted.
                    finish()
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/collect/CollectTopicActivity", "method:goResultPage")
    }

    companion object {
        /**
         * Launches in full mode, with isSingle set to 0.
         */
        fun newIntent(context: Context, chapterId: Int, data: ExamPointTopicBean) {
            newIntent(context, chapterId, data, 0)
        }

        fun newIntent(
            context: Context,
            chapterId: Int,
            data: ExamPointTopicBean,
            isSingle: Int
        ) {
            // These extra keys must match the ones read in initTopicListData.
            val intent = Intent(context, CollectTopicActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("isSingle", isSingle)
            context.startActivity(intent)
        }
    }
}
