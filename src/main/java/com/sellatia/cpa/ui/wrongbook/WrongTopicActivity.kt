/*
 * Runs a wrong-answer practice session on top of TopicActivity. initTopicListData reads a topic
 * bundle, chapter, single flag and date from the launching intent and passes the topics to the
 * base list. On submit, onCommitExam builds a commit bean from the objective answers, clears the
 * stored session and passes the returned id to goResultPage, which fetches the result, opens an
 * analysis or result screen and then closes this one. onSaveExam stores the same bean as JSON
 * together with the elapsed time. The companion newIntent overloads write the extras that
 * initTopicListData reads.
 */
package com.sellatia.cpa.ui.wrongbook

import android.content.Context
import android.content.Intent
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
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitPracticeTopicBean
import com.sellatia.cpa.ui.collect.SingleTopicAnalysisActivity
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.cpa.util.StringUtils

//错题本
class WrongTopicActivity : TopicActivity() {

    /**
     * A value of 0 means no chapter, and createCommitExamBean then leaves chapterId unset on the
     * bean.
     */
    var chapterId: Int = 0
    /**
     * A value of 1 sends goResultPage to the single-topic analysis; any other value opens the full
     * mock result page.
     */
    var isSingle: Int = 0
    /**
     * When not empty, it becomes the bean title: the date text followed by a fixed suffix.
     */
    var titleDate: String? = null

    /**
     * data is the id returned by a successful commit; both callbacks dismiss the loading dialog
     * that onCommitExam showed.
     */
    fun goResultPage(data: Long) {
        DataManager.getInstance().fetchExamResult(MyApplication.context.selectExamType.dictCode, MyApplication.context.selectSubject.dictCode, data)
                .subscribe(object : DataHelper.OnResultListener<MockResultBean> {
                    override fun onFail(code: Int?, message: String?) {
                        // On failure the screen still closes, because the answers were already
                        // committed by this point.
                        finish()
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<MockResultBean>) {
                        dismissLoadingDialog()
                        if (isSingle == 1) {

                            // The type of the first topic decides which response list is read, and
                            // the [0][0] indexing expects both the topic list and that response
                            // list to be non-empty.
                            if (mTopicList[0] is ObjectiveTopic) {
                                SingleTopicAnalysisActivity.newIntent(this@WrongTopicActivity, response.data.otopicInfo[0].otopicInfo[0])

                            } else {
                                SingleTopicAnalysisActivity.newIntent(this@WrongTopicActivity, response.data.stopicInfo[0].stopicInfo[0])

                            }


                        } else {
                            MockResultActivity.newIntent(this@WrongTopicActivity, response.data, MockResultActivity.FROM_WRONG_BOOK)
                        }
                        // finish runs after either screen is started, so going back does not
                        // return to this practice.
                        finish()

                    }


                })

    }


    /**
     * Only ObjectiveTopic entries become answers; subjective topics are left out of the bean.
     */
    fun createCommitExamBean(): CommitPracticeTopicBean {
        val examBean = CommitPracticeTopicBean()
        examBean.examType = appModel.selectExamType.dictCode
        examBean.subjectType = appModel.selectSubject.dictCode
        examBean.totalTime = getCostTime()

        if (chapterId != 0) {
            examBean.chapterId = chapterId
        }

        if (StringUtils.isEmpty(titleDate).not()) {
            examBean.title = "$titleDate" + "日错题练习"

        }

        val otopicCommitList = ArrayList<CommitPracticeTopicBean.Answer>()

        for (topic in mTopicList) {
            if (topic is ObjectiveTopic) {
                val commitBean = CommitPracticeTopicBean.Answer()

                commitBean.topicId = topic.topicId
                commitBean.isFlag = topic.isFlag
                commitBean.topicNum = topic.getNumber()

                val commitString = topic.commitString
                // isAnswer is 0 when commitAnswers is null or empty and 1 otherwise; the answer
                // string is copied in both cases.
                if (topic.commitAnswers == null || topic.commitAnswers.isEmpty()) {
                    commitBean.isAnswer = 0
                } else {
                    commitBean.isAnswer = 1
                }
                commitBean.answer = commitString
                commitBean.costTime = topic.costTime
                otopicCommitList.add(commitBean)
            }

            // The same list is assigned on every pass, so the bean ends up holding all objective
            // answers; with no topics, otopicList is never set.
            examBean.otopicList = otopicCommitList
        }
        return examBean
    }

    override fun initTopicListData() {
        // Missing extras give an empty topic list. Objective topics are added before subjective
        // ones, which keeps an objective topic at index 0 whenever one exists.
        val examPointTopicBean = intent.getSerializableExtra("data") as ExamPointTopicBean?
        chapterId = intent.getIntExtra("chapterId", 0)
        isSingle = intent.getIntExtra("isSingle", 0)
        titleDate = intent.getStringExtra("date")

        val topicList = ArrayList<Topic>()
        examPointTopicBean?.otopics?.forEach {
            topicList.add(it)
        }
        examPointTopicBean?.stopics?.forEach {
            topicList.add(it)
        }
        setTopicList(topicList, true)
    }

    override fun onCommitExam() {
        showLoadingDialog()
        val examBean = createCommitExamBean()
        DataManager.getInstance().wrongBookTopicCommit(examBean)
                .subscribe(object : DataHelper.OnResultListener<Long> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<Long>) {
                        // The stored session is cleared only after the server accepts the commit,
                        // and the result is then loaded with the returned id.
                        execute {
                            cleanTopicStore()
                        }
                        goResultPage(response.data)
                    }


                })
    }

    override fun onSaveExam() {
        val storeBean: ExamStorable? = getExamStoreBean()
        // Nothing is saved when the base class returns no store bean; the JSON holds the same
        // content that a commit would send.
        if (storeBean != null) {
            storeBean.storeCostTime = getCostTime()
            storeBean.storeJsonStr = JSON.toJSONString(createCommitExamBean())
            DBHelper.insertOrUpdateExam(this, storeBean)
        }
    }

    companion object {
        /**
         * Short form for launching a full practice session with no date title.
         */
        fun newIntent(context: Context, chapterId: Int, data: ExamPointTopicBean) {
            newIntent(context, chapterId, data, 0)
        }

        fun newIntent(context: Context, chapterId: Int?, data: ExamPointTopicBean, isSingle: Int?) {
            newIntent(context, chapterId, data, isSingle, null)
        }

        /**
         * These extra keys must match the ones read back in initTopicListData.
         */
        fun newIntent(context: Context, chapterId: Int?, data: ExamPointTopicBean, isSingle: Int?, date: String?) {
            val intent = Intent(context, WrongTopicActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("isSingle", isSingle)
            intent.putExtra("date", date)
            context.startActivity(intent)
        }
    }
}
