/*
 * Chapter practice screen built on TopicActivity. It reads a practice topic set and its chapter
 * from the launch intent, tags each objective topic with a store id, and records the chapter as
 * the last one practised. When the chapter is marked as continuing, it restores the saved elapsed
 * time. onSaveExam writes the current answers as JSON into the stored exam record. onCommitExam
 * submits the same CommitPracticeTopicBean to the server; on success it clears the local store and
 * the last-practice marker, fetches the result by the returned id, and opens MockResultActivity.
 */
package com.sellatia.cpa.ui.practice

import android.content.Context
import android.content.Intent

import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ChapterBean
import com.sellatia.cpa.mvp.bean.ChapterObjectTopic
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.PracticeTopicBean
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitPracticeTopicBean
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.cpa.util.AppMarketUtil

class ChapterTopicActivity : TopicActivity() {

    /**
     * Filled from the intent in initTopicListData. Later code dereferences it with !!, so the
     * intent must carry a chapter.
     */
    var dataChapter: ChapterBean ?= null

    companion object {
        /**
         *
         * @param data 章节内容
         * @param response 练习题集
         * @param clearCache 是否清空历史记录
         */
        fun newIntent(context: Context, data: ChapterBean , response: PracticeTopicBean, clearCache: Boolean) {
            // These extra keys must match the ones read in initTopicListData.
            // FLAG_ACTIVITY_SINGLE_TOP means that if this activity is already on top, it receives
            // the intent instead of a new instance being created.
            val intent = Intent(context, ChapterTopicActivity::class.java)
            intent.putExtra("data", response)
            intent.putExtra("dataChapter", data)
            intent.putExtra("clearCache", clearCache)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    override fun initTopicListData() {
        // A missing topic set leaves the topic list empty.
        val data = intent.getSerializableExtra("data") as PracticeTopicBean?
        dataChapter = intent.getSerializableExtra("dataChapter") as ChapterBean?

        val clear = intent.getBooleanExtra("clearCache", false)
        val topicList: MutableList<Topic> = ArrayList()
        if (data != null) {
            for (oTopic in data.otopics) {
                // The store id is built from the chapter and the topic, so saved answers are kept
                // apart per chapter.
                oTopic.setTopicIdStr(IDUtil.getStoreTopicID(dataChapter, oTopic))
                topicList.add(oTopic)
            }
        }
        execute {
            appModel.setLastChapterPractice(dataChapter)
        }
        // clear comes from the caller and, as its launch parameter states, decides whether earlier
        // history is discarded.
        setTopicList(topicList, clear)
        setExamBean(dataChapter)
        // Only isContinue == 1 restores the stored time. Any other value leaves the timer as the
        // base class set it.
        if (dataChapter!!.isContinue == 1) {
            setCostTime(dataChapter!!.storeCostTime)
        }
    }

    override fun onSaveExam() {
        // Without a stored exam record, nothing is saved.
        val exam = getExamStoreBean() ?: return
        exam.storeCostTime = getCostTime()
        // This is the same bean that gets submitted, so a later session can rebuild its answers
        // from it.
        exam.storeJsonStr = JSON.toJSONString(createCommitExamBean())
        DBHelper.insertOrUpdateExam(this, exam)
    }

    override fun onCommitExam() {
        showLoadingDialog()
        val commitBean = createCommitExamBean()
        DataManager.getInstance()
            .submitPracticeTopic(commitBean)
            .subscribe(object : DataHelper.OnResultListener<Long> {
                override fun onSuccess(response: BaseResponse<Long>) {
                    // The local store and the last-practice marker are cleared only after the
                    // server accepts the submission. The loading dialog stays open until
                    // goResultPage finishes.
                    execute{
                        cleanTopicStore()
                        appModel.setLastChapterPractice(null)
                    }
                    goResultPage(response.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

     /**
      * Exam and subject come from the app's current selection. Only ChapterObjectTopic items
      * become answers. isAnswer is 1 when commitAnswers is non-null and non-empty: a topic with
      * two chosen options gives 1, and one with none gives 0.
      */
     fun createCommitExamBean(): CommitPracticeTopicBean {
        val commitBean =
            CommitPracticeTopicBean()
        commitBean.examType = appModel.getSelectExamType()!!.dictCode
        commitBean.subjectType = appModel.getSelectSubject()!!.dictCode
        commitBean.totalTime = getCostTime()
        commitBean.chapterId = dataChapter!!.id
        val list: MutableList<CommitPracticeTopicBean.Answer> = java.util.ArrayList()
        for (topic in mTopicList) {
            if (topic is ChapterObjectTopic) {
                val answer =
                    CommitPracticeTopicBean.Answer()
                answer.topicId = topic.topicId
                answer.isFlag = topic.isFlag
                answer.topicNum = topic.number
                val isAnswer = if (topic.commitAnswers == null || topic.commitAnswers.isEmpty()) 0 else 1
                answer.isAnswer = isAnswer
                answer.answer = topic.commitString
                answer.costTime = topic.costTime
                list.add(answer)
            }
            commitBean.otopicList = list
        }
        return commitBean
    }

    /**
     * data is the record id returned by submitPracticeTopic. On both success and failure the
     * screen finishes, so the user never returns to a submitted practice.
     */
    fun goResultPage(data: Long) {
        DataManager.getInstance()
            .fetchExamResult(
                MyApplication.context.getSelectExamType()!!.dictCode,
                MyApplication.context.getSelectSubject()!!.dictCode,
                data
            )
            .subscribe(object : DataHelper.OnResultListener<MockResultBean?> {
                override fun onSuccess(response: BaseResponse<MockResultBean?>) {
                    dismissLoadingDialog()
                    MockResultActivity.newIntent(
                        this@ChapterTopicActivity,
                        response.data!!,
                        MockResultActivity.FROM_PRACTICE
                    )
                    checkShowMarketDialog(response.data!!)
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    finish()
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

    private fun checkShowMarketDialog(data: MockResultBean) {
            // For example, a rate of 0.75 enables the dialog and 0.69 does not. A low score does
            // not reset a flag that was already set.
            if (data.scoreRate >= 0.7f) {
                AppMarketUtil.getInstance().setCanShowDialog(true)
            }
    }
}
