package com.sellatia.cpa.ui.topic.autopaper

import android.content.Context
import android.content.Intent
import android.util.Log
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.autopaper.AutoPaperTopicBean
import com.sellatia.cpa.mvp.bean.request.CommitCourseBean
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class AutoPaperTopicActivity : TopicActivity() {

    /**
     * Both the getter and the setter log and start MonitorTime on every access, so each read of
     * data inside the loops below records again.
     */
    var data: AutoPaperTopicBean? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperTopicActivity", "method:getData")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperTopicActivity", "method:setData")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperTopicActivity", "method:setData")
        }

    override fun initTopicListData() {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperTopicActivity", "method:initTopicListData")
        MonitorTime.start()
        postEvent(true, "tag_pause_video")
        // newIntent stores the paper under the key "data". The cast is nullable, so a missing
        // extra leaves both loops empty, but the execute block needs data to be non-null.
        data = intent.getSerializableExtra("data") as AutoPaperTopicBean?

        val topicList = ArrayList<Topic>()
        // Objective topics are added first and subjective ones after them, so mTopicList keeps
        // that order.
        data?.otopics?.forEach {
            data?.run {
                // Each topic gets its topicIdStr from IDUtil, computed from the whole paper and
                // the topic itself, before it joins the list.
                it.topicIdStr = IDUtil.getStoreTopicID(this, it)
            }
            topicList.add(it)
        }
        data?.stopics?.forEach {
            data?.run {
                it.topicIdStr = IDUtil.getStoreTopicID(this, it)
            }
            topicList.add(it)
        }

        execute {
            // A saved exam with the same storeExamID restores its costTime, for example 120 stays
            // 120. Without a saved exam, storeCostTime is reset to 0.
            val dbExam = DBHelper.getExamDB(this, data!!.storeExamID)
            dbExam?.run {
                data!!.storeCostTime = this.costTime
            } ?: kotlin.run {
                data!!.storeCostTime = 0
            }
            setExamBean(data!!)
            setTopicList(topicList, false)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperTopicActivity", "method:initTopicListData")
    }

    override fun onCommitExam() {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperTopicActivity", "method:onCommitExam")
        MonitorTime.start()
        showLoadingDialog()
        val data = createCommitExamBean()
        // The submission returns a Long, which goResultPage uses as the id for fetching the
        // result.
        DataManager.getInstance().smartPaperSubmit(data).subscribe(object : DataHelper.OnResultListener<Long> {
            override fun onSuccess(response: BaseResponse<Long>) {
                execute {
                    // The local store is cleared before moving on, and RESULT_OK is set for the
                    // caller. The loading dialog stays open until goResultPage's callback
                    // dismisses it.
                    cleanTopicStore()
                    goResultPage(response.data!!)
                    setResult(RESULT_OK)
                }
            }

            override fun onFail(code: Int?, message: String?) {
                // On failure the activity stays open and the stored draft is left untouched.
                showToast(message)
                dismissLoadingDialog()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperTopicActivity", "method:onCommitExam")
    }

    override fun onSaveExam() {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperTopicActivity", "method:onSaveExam")
        MonitorTime.start()
        // When getExamStoreBean returns null, nothing is saved. Otherwise storeJsonStr holds
        // exactly the request body a commit would send.
        val bean = getExamStoreBean()
        bean?.run {
            this.storeCostTime = getCostTime()
            this.storeJsonStr = JSON.toJSONString(createCommitExamBean())
            DBHelper.insertOrUpdateExam(this@AutoPaperTopicActivity, bean)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperTopicActivity", "method:onSaveExam")
    }

    /**
     * The request uses type 8 and the paper's subType. Every entry of mTopicList is mapped by its
     * class, and an entry that is neither objective nor subjective is skipped.
     */
    fun createCommitExamBean(): CommitCourseBean {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperTopicActivity", "method:createCommitExamBean")
        MonitorTime.start()
        val exam = CommitCourseBean()
        exam.examType = appModel.selectExamType.dictCode
        exam.subjectType = appModel.selectSubject.dictCode
        exam.type = 8
        exam.subType = data?.subType
        exam.totalTime = getCostTime()
        val objectiveAnswer = ArrayList<CommitExamBean.OTopic>()
        val subjectiveAnswer = ArrayList<CommitExamBean.STopic>()
        mTopicList.forEach {
            if (it is ObjectiveTopic) {
                val oTopic = CommitExamBean.OTopic()
                oTopic.topicId = it.topicId
                oTopic.topicNum = it.number
                oTopic.isFlag = it.isFlag
                // An objective topic counts as answered only when commitAnswers has at least one
                // entry. A null or empty list gives 0.
                oTopic.isAnswer = if (it.commitAnswers.isNullOrEmpty()) 0 else 1
                oTopic.answer = it.commitString
                oTopic.costTime = it.costTime
                objectiveAnswer.add(oTopic)
            } else if (it is SubjectiveTopic) {
                val sTopic = CommitExamBean.STopic()
                sTopic.stopicId = it.topicId
                sTopic.topicNum = it.number
                sTopic.isFlag = it.isFlag
                // For subjective topics, the answered flag comes from the base class's isTopicDone
                // rather than from the inputs.
                sTopic.isAnswer = if (isTopicDone(it)) 1 else 0
                val answers = ArrayList<CommitExamBean.Answer>()
                // One Answer is created per sub-question, carrying its typed input and its own
                // time.
                it.squestions.forEach { quest ->
                    val answer = CommitExamBean.Answer()
                    showLog(" quest.costTime = ${quest.costTime}")
                    answer.squestionId = quest.getId()
                    answer.answer = quest.answerInput
                    answer.costTime = quest.costTime
                    answers.add(answer)
                }
                sTopic.totalTime = it.costTime
                sTopic.answers = answers
                subjectiveAnswer.add(sTopic)
            }
            // Both lists are reassigned on every iteration, which ends the same as assigning them
            // once. If mTopicList is empty, they are never set.
            exam.otopicList = objectiveAnswer
            exam.stopicList = subjectiveAnswer
        }
        return exam
    }

    open fun goResultPage(data: Long) {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperTopicActivity", "method:goResultPage")
        MonitorTime.start()
        // The exam type and subject come from MyApplication.context here, while
        // createCommitExamBean reads them from appModel.
        DataManager.getInstance().fetchExamResult(MyApplication.context.selectExamType.dictCode, MyApplication.context.selectSubject.dictCode, data).subscribe(object : DataHelper.OnResultListener<MockResultBean> {
            override fun onSuccess(response: BaseResponse<MockResultBean>) {
                dismissLoadingDialog()
                // Both success and failure finish this activity, so after a successful submission
                // the screen always closes.
                MockResultActivity.newIntent(this@AutoPaperTopicActivity, response.data!!, MockResultActivity.FROM_PRACTICE)
                finish()
            }

            override fun onFail(code: Int?, message: String?) {
                finish()
                showToast(message)
                dismissLoadingDialog()
            }

        })
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperTopicActivity", "method:goResultPage")
    }

    companion object {
        /**
         * The activity is started directly and nothing is returned. The paper must survive Intent
         * serialization, because initTopicListData reads it back with getSerializableExtra.
         */
        fun newIntent(context: Context, data: AutoPaperTopicBean) {
            val intent = Intent(context, AutoPaperTopicActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }


}
