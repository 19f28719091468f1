/*
 * Runs a study-package step's paper as an answering session on the shared topic screen. It reads
 * the paper, the step and the paper id from the launch intent, then turns the objective and
 * subjective topics into one list. The same submission bean is built both to submit answers and to
 * save a JSON snapshot of progress locally. After a submission succeeds, the local store is
 * cleared, the server result is fetched, and the result screen opens before this screen closes.
 */
package com.sellatia.cpa.ui.study

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.db.exam.ExamStorable
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.mvp.bean.request.CommitPackageBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.topic.TopicActivity

class StudyPackageTopicActivity : TopicActivity() {

    /**
     * 数据
     */
    var data: MockDetailBean? = null

    /**
     * 分包卷编号
     */
    var paperId: Long? = null

    /**
     * 分包卷步骤
     */
    var step: StudyPackageDetailBean.Step? = null

    /**
     * 初始化topicList的数据
     */
    override fun initTopicListData() {
        //试卷信息
        data = intent.getSerializableExtra("data") as MockDetailBean?
        //分包步骤
        step = intent.getSerializableExtra("step") as StudyPackageDetailBean.Step?
        paperId = intent.getLongExtra("paperId",0L)
        //创建
        val topicList = mutableListOf<Topic>()
        // Objective topics go in before subjective ones, so list order follows that split. Each
        // topic's topicIdStr is keyed by the step, so saved progress is kept apart per step.
        data?.otopics?.let {
            for (item in it) {
                item.topicIdStr = IDUtil.getStoreTopicID(step, item)
                topicList.add(item)
            }
        }
        data?.stopics?.let {
            for (item in it) {
                item.topicIdStr = IDUtil.getStoreTopicID(step, item)
                topicList.add(item)
            }
        }
        // The exam bean is set before the topic list, and the stored cost time is then read from
        // the step, so a resumed session's timer continues from the saved value.
        setExamBean(step)
        setTopicList(topicList)
        setCostTime(step!!.storeCostTime)
    }

    override fun onCommitExam() {
        showLoadingDialog()
        // The loading dialog stays up through submission and is dismissed only in onFail or by
        // goResultPage.
        val commitPackage : CommitPackageBean = createCommitExamBean()
        DataManager.getInstance().packagePaperSubmit(commitPackage)
            .subscribe(object : DataHelper.OnResultListener<Long> {
                override fun onSuccess(response: BaseResponse<Long>) {
                    // The local topic store is cleared only after the server accepts the
                    // submission. The returned Long is passed on as the test id used to fetch the
                    // result.
                    execute {
                        cleanTopicStore()
                        goResultPage(response.data)
                        setResult(Activity.RESULT_OK)
                    }
                }
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Nothing is saved when getExamStoreBean returns null. Otherwise the elapsed time and the
     * serialized submission bean are written, and that JSON snapshot holds the current answers.
     */
    override fun onSaveExam() {
        val bean: ExamStorable? = getExamStoreBean()
        if (bean != null) {
            bean.storeCostTime = getCostTime()
            bean.storeJsonStr = JSON.toJSONString(createCommitExamBean())
            DBHelper.insertOrUpdateExam(this, bean)
        }
    }

    /**
     * Copies the step's plan, package and step ids, the selected exam type, the elapsed time and
     * the paper id into one bean. It then maps each topic in mTopicList by its concrete type and
     * skips topics of any other type.
     */
    fun createCommitExamBean(): CommitPackageBean {
        //提交试卷
        val commitExam = CommitPackageBean()
        commitExam.planId = step?.planId
        commitExam.packageId = step?.packageId
        commitExam.stepId = step?.id
        commitExam.examType = appModel.getSelectExamType().dictCode
        commitExam.totalTime = getCostTime()
        commitExam.paperId = paperId
        commitExam.title = step?.name

        //提交题目
        val otopics = ArrayList<CommitExamBean.OTopic>()
        val stopics = ArrayList<CommitExamBean.STopic>()
        for (mTopic in mTopicList) {
            if (mTopic is ObjectiveTopic) {
                val oTopic = mTopic
                val topic = CommitExamBean.OTopic()
                topic.topicId = oTopic.topicId
                topic.topicNum = oTopic.number
                topic.isFlag = oTopic.isFlag
                // A topic counts as answered only when commitAnswers is non-null and non-empty.
                // Both null and an empty list give 0.
                topic.isAnswer = if (oTopic.commitAnswers?.isNotEmpty() == true) 1 else 0
                topic.answer = oTopic.commitString
                topic.costTime = oTopic.costTime
                otopics.add(topic)
            } else if (mTopic is SubjectiveTopic) {
                val sTopic = mTopic
                val topic = CommitExamBean.STopic()
                topic.stopicId = sTopic.topicId
                topic.topicNum = sTopic.number
                topic.isFlag = sTopic.isFlag
                // For subjective topics, answered status comes from isTopicDone rather than from
                // the answer list.
                topic.isAnswer = if (isTopicDone(mTopic)) 1 else 0
                val answer = ArrayList<CommitExamBean.Answer>()
                // Each sub-question becomes its own Answer, with its id, typed input and time
                // spent. For example, a topic with 3 sub-questions yields 3 entries.
                for (quest in sTopic.squestions) {
                    val ans = CommitExamBean.Answer()
                    showLog(" quest.costTime = " + quest.costTime)
                    ans.squestionId = quest.getId()
                    ans.answer = quest.answerInput
                    ans.costTime = quest.costTime
                    answer.add(ans)
                }
                topic.totalTime = sTopic.costTime
                topic.answers = answer
                stopics.add(topic)
            }
            commitExam.otopicList = otopics
            commitExam.stopicList = stopics
        }

        return commitExam
    }

    /**
     * 去往测评结果页
     */
    fun goResultPage(testId: Long) {
        // The second argument is null and the test id from the submission response identifies the
        // result.
        DataManager.getInstance().fetchExamResult(appModel.getSelectExamType().dictCode,null,testId)
                .subscribe(object : DataHelper.OnResultListener<MockResultBean> {
                    override fun onSuccess(response: BaseResponse<MockResultBean>) {
                        dismissLoadingDialog()
                        // The result screen is started with the study-package source flag, and
                        // then this screen finishes.
                        MockResultActivity.newIntent(this@StudyPackageTopicActivity, response.data, MockResultActivity.STUDY_PACKAGE_PAPER)
                        finish()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        // This screen also finishes when the result fetch fails, after the
                        // submission has already succeeded.
                        finish()
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }

    companion object {

        /**
         * 开始页方法
         *
         * @param context
         * @param data
         */
        fun newIntent(context: Context, data: MockDetailBean, step: StudyPackageDetailBean.Step,paperId : Long) {
            // The extra keys "data", "step" and "paperId" must match the keys read in
            // initTopicListData. A missing paperId is read back as 0.
            val intent = Intent(context, StudyPackageTopicActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("step",step)
            intent.putExtra("paperId",paperId)
            context.startActivity(intent)
        }
    }
}
