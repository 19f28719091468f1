/*
 * Runs a practice session over topics found by a search, then submits the answers and opens the
 * matching result screen. newIntent carries an ExamPointTopicBean as the "data" extra, and
 * initTopicListData merges its objective and subjective topics into the list the inherited
 * TopicActivity works on. createCommitExamBean turns that list into one answer payload, which
 * onSaveExam stores locally as JSON and onCommitExam submits to the server. A successful submit
 * returns an exam id that goResultPage uses to fetch the result. The loading dialog opened on
 * submit is closed either by goResultPage or by the submit failure path.
 */
package com.sellatia.cpa.ui.home.search

import android.content.Context
import android.content.Intent

import android.util.Log
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.ui.collect.SingleTopicAnalysisActivity
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class SearchTopicActivity : TopicActivity() {
    companion object {
        /**
         * Starts the screen directly rather than returning an Intent. The bean travels as a
         * Serializable extra under "data", which initTopicListData reads back.
         */
        fun newIntent(context: Context, data: ExamPointTopicBean) {
            val intent: Intent = Intent(context, SearchTopicActivity::class.java);
            intent.putExtra("data", data);
            context.startActivity(intent);
        }
    }

    override fun onCommitExam() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchTopicActivity", "method:onCommitExam");
        MonitorTime.start();
        showLoadingDialog()
        val commitExamBean: CommitExamBean? = createCommitExamBean();
        DataManager.getInstance().submitSearchTopic(commitExamBean)
            .subscribe(object : DataHelper.OnResultListener<Long> {
                override fun onSuccess(response: BaseResponse<Long>) {
                    // cleanTopicStore is handed to execute rather than called inline, before the
                    // result page is requested with the id in response.data.
                    execute { cleanTopicStore() }
                    goResultPage(response.data);
                }
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            });
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchTopicActivity", "method:onCommitExam");
    }

    override fun onSaveExam() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchTopicActivity", "method:onSaveExam");
        MonitorTime.start();
        // 每按save保存一次，并存入数据库
        val storeBean = getExamStoreBean()
        // Nothing is written when there is no store bean. Otherwise the stored JSON is the same
        // payload onCommitExam would submit, with the elapsed time recorded alongside it.
        if (storeBean != null) {
            storeBean.storeCostTime = getCostTime()
            storeBean.storeJsonStr = JSON.toJSONString(createCommitExamBean())
            DBHelper.insertOrUpdateExam(this, storeBean)
        }
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchTopicActivity", "method:onSaveExam");
    }

    /**
     * Objective topics go to otopicList and subjective ones to stopicList. Topics of any other
     * type are left out of the payload.
     */
    public fun createCommitExamBean(): CommitExamBean {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchTopicActivity", "method:createCommitExamBean");
        MonitorTime.start();
        val bean: CommitExamBean = CommitExamBean();
        bean.examType = appModel.selectExamType.dictCode
        bean.subjectType = appModel.selectSubject.dictCode
        bean.totalTime = getCostTime()
        val outerList = ArrayList<CommitExamBean.OTopic>()
        val stopicList = ArrayList<CommitExamBean.STopic>()
        for (topic in mTopicList) {
            if (topic is ObjectiveTopic) {
                val oTopic = CommitExamBean.OTopic()
                oTopic.topicId = topic.topicId
                oTopic.topicNum = topic.number
                oTopic.isFlag = topic.isFlag
                // isAnswer is 1 when at least one answer was chosen and 0 when commitAnswers is
                // null or empty. The answer text itself comes from commitString either way.
                if (topic.commitAnswers.isNullOrEmpty()) {
                    oTopic.isAnswer = 0
                } else {
                    oTopic.isAnswer = 1
                }
                oTopic.answer = topic.commitString
                oTopic.costTime = topic.costTime
                outerList.add(oTopic)
            } else if (topic is SubjectiveTopic) {
                val sTopic = CommitExamBean.STopic()
                sTopic.stopicId = topic.topicId
                sTopic.topicNum = topic.number
                sTopic.isFlag = topic.isFlag
                if (topic.commitAnswers.isNullOrEmpty()) {
                    sTopic.isAnswer = 0
                } else {
                    sTopic.isAnswer = 1
                    // Each sub-question answer is copied with its own id, text and time. The
                    // topic's overall time goes to totalTime below.
                    val answers = ArrayList<CommitExamBean.Answer>()
                    for (answer in topic.commitAnswers) {
                        val sAnswer = CommitExamBean.Answer()
                        if (answer is SubjectiveTopic.Squestions) {
                            sAnswer.squestionId = answer.getId()
                            sAnswer.answer = answer.answerInput
                            sAnswer.costTime = answer.costTime
                        }
                        answers.add(sAnswer)
                    }
                    sTopic.answers = answers
                }
                sTopic.totalTime = topic.costTime
                stopicList.add(sTopic)
            }
            // Reassigned on every pass. Once mTopicList has at least one topic, both fields end up
            // pointing at the fully filled lists.
            bean.otopicList = outerList
            bean.stopicList = stopicList
        }
        return bean;
    }

    override fun initTopicListData() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchTopicActivity", "method:initTopicListData");
        MonitorTime.start();
        // A missing extra leaves exam null, which yields an empty topic list rather than a crash.
        val exam: ExamPointTopicBean? = intent.getSerializableExtra("data") as ExamPointTopicBean?
        val topics = ArrayList<Topic>()
        // Objective topics are added before subjective ones, so every objective topic precedes
        // every subjective one in the session.
        exam?.otopics?.run {
            for (topic in this) {
                topics.add(topic)
            }
        }
        exam?.stopics?.run {
            for (topic in this) {
                topics.add(topic)
            }
        }
        setTopicList(topics, true)
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchTopicActivity", "method:initTopicListData");
    }

    fun goResultPage(examId: Long){
        LogSaveManager.getInstance().record(Log.INFO, "/SearchTopicActivity", "method:goResultPage");
        MonitorTime.start();
        // Requests the result under the exam type and subject currently selected in the
        // application, not values stored with this session.
        DataManager.getInstance().fetchExamResult(MyApplication.getContext().getSelectExamType().getDictCode(),
            MyApplication.getContext().getSelectSubject().getDictCode(), examId).subscribe(object : DataHelper.OnResultListener<MockResultBean> {
                override fun onSuccess(response: BaseResponse<MockResultBean>) {
                    dismissLoadingDialog()
                    // A single-topic search opens that topic's analysis. For example, one
                    // ObjectiveTopic uses the first otopicInfo entry's first inner item, and any
                    // other single topic uses stopicInfo the same way.
                    if (mTopicList.size == 1) {
                        //客观题
                        if (mTopicList[0] is ObjectiveTopic) {
                            SingleTopicAnalysisActivity.newIntent(this@SearchTopicActivity, response.data.otopicInfo.get(0).otopicInfo[0])
                        } else {
                            //主观题
                            SingleTopicAnalysisActivity.newIntent(this@SearchTopicActivity, response.data.stopicInfo[0].stopicInfo[0])
                        }
                    } else {
                        // With several topics, examId is copied into the response before the full
                        // result page is opened.
                        response.data.examId = examId
                        MockResultActivity.newIntent(this@SearchTopicActivity, response.data, 4)
                    }
                    // The screen is finished in both outcomes, so the answered session is not left
                    // on the back stack.
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    finish()
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchTopicActivity", "method:goResultPage");
    }
}
