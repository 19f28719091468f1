/*
 * Shows one saved subjective topic so it can be answered again, then submits it and opens its
 * result analysis. newIntent first fetches the stored topic by the item's stopicId and starts the
 * activity with "data" and "topic" extras. initTopicListData reads both extras back into the
 * inherited topic list and the data field. onCommitExam turns mTopicList into a CommitExamBean and
 * submits it. On success it clears the topic store and passes the returned id to goResultPage,
 * which loads the result and opens SubjectiveAnalysisActivity; onSaveExam stores elapsed time
 * through DBHelper.
 */
package com.sellatia.cpa.ui.collect

import android.content.Context
import android.content.Intent

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectSelectionTopic
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.ui.subjective.SubjectiveAnalysisActivity
import com.sellatia.cpa.ui.topic.TopicActivity

class SubjectiveCollectTopicActivity : TopicActivity() {

    /**
     * Set from the "data" intent extra in initTopicListData; createCommitExamBean dereferences it
     * with !!, so a commit needs it to be non-null.
     */
    var data: SubjectiveSelectionBean.Item? = null
    /**
     * The Int is the id returned by submitCollectTopic; it is widened to Long and sent with the
     * selected exam type and subject codes. The activity finishes whether the fetch succeeds or
     * fails.
     */
    fun goResultPage(data: Int) {
        DataManager.getInstance().fetchExamResult(MyApplication.getContext().selectExamType.dictCode, MyApplication.getContext().selectSubject.dictCode, data.toLong()).subscribe(object : DataHelper.OnResultListener<MockResultBean?> {
            override fun onSuccess(response: BaseResponse<MockResultBean?>) {
                dismissLoadingDialog()
                finish()
                SubjectiveAnalysisActivity.newIntent(this@SubjectiveCollectTopicActivity, response.data!!)
            }

            override fun onFail(code: Int?, message: String?) {
                finish()
                showToast(message)
                dismissLoadingDialog()
            }
        })

    }

    /**
     * Each ObjectiveTopic becomes an OTopic and each SubjectiveTopic an STopic; any other Topic
     * subtype is skipped. isSingle is always 1 here.
     */
    fun createCommitExamBean(): CommitExamBean {
        val bean = CommitExamBean()
        val appModel = appModel
        bean.examType = appModel.selectExamType.dictCode
        bean.subjectType = appModel.selectSubject.dictCode
        bean.chapterId = data!!.chapterId
        bean.totalTime = getCostTime()
        bean.isSingle = 1

        val otopicList = mutableListOf<CommitExamBean.OTopic>()
        val stopicList = mutableListOf<CommitExamBean.STopic>()
        for (topic in mTopicList) {
            if (topic is ObjectiveTopic) {
                val stemp = CommitExamBean.OTopic()
                stemp.topicId = topic.topicId
                stemp.topicNum = topic.number
                stemp.isFlag = topic.isFlag
                // An objective topic counts as answered only when commitAnswers holds at least one
                // entry; null or an empty list gives 0.
                if (!topic.commitAnswers.isNullOrEmpty()) {
                    stemp.isAnswer = 1
                } else {
                    stemp.isAnswer = 0
                }

                stemp.answer = topic.commitString
                stemp.costTime = topic.costTime
                otopicList.add(stemp)
            } else if (topic is SubjectiveTopic) {
                val stemp = CommitExamBean.STopic()
                stemp.stopicId = topic.topicId
                stemp.topicNum = topic.number
                stemp.isFlag = topic.isFlag

                // Subjective completion is decided by the inherited isTopicDone check, not by
                // looking at the sub-question inputs below.
                if (isTopicDone(topic)) {
                    stemp.isAnswer = 1
                } else {
                    stemp.isAnswer = 0
                }

                val answers = mutableListOf<CommitExamBean.Answer>()
                // One Answer per sub-question, carrying its id, typed input and own cost time; the
                // topic's total time is sent separately as totalTime.
                topic.squestions.forEach {
                    val answer = CommitExamBean.Answer()
                    answer.squestionId = it.getId()
                    answer.answer = it.answerInput
                    answer.costTime = it.costTime
                    answers.add(answer)
                }

                stemp.answers = answers
                stemp.totalTime = topic.costTime
                stopicList.add(stemp)
            }

            // The same two list objects are reassigned on every pass, so the bean ends with all
            // entries. If mTopicList is empty, these fields are never set.
            bean.otopicList = otopicList
            bean.stopicList = stopicList
        }

        return bean
    }

    override fun initTopicListData(){
        data = intent.getSerializableExtra("data") as SubjectiveSelectionBean.Item?
        val topic: SubjectiveTopic? = intent.getSerializableExtra("topic") as SubjectiveTopic?
        val data = mutableListOf<Topic>()
        // Without a topic extra, for example when the lookup in newIntent returned null data, the
        // activity closes before any list is set.
        if(topic == null){
            finish()
            return
        }else{
            // The store id must be set before setTopicList so the topic is keyed by this item.
            topic.topicIdStr = IDUtil.getStoreTopicID(this.data, topic)
        }

        data.add(topic)
        setTopicList(data)
        setExamBean(this.data)
    }

    override fun onCommitExam() {
        showLoadingDialog()
        // The loading dialog stays up on success until goResultPage's callbacks dismiss it; on
        // failure it is dismissed here.
        val examBean = createCommitExamBean()

        DataManager.getInstance().submitCollectTopic(examBean).subscribe(object :DataHelper.OnResultListener<Int>{
            override fun onSuccess(response: BaseResponse<Int>) {
                execute {
                    cleanTopicStore()
                    showToast("提交成功！")
                    goResultPage(response.data)
                }

            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

        })
    }

    override fun onSaveExam() {
        data?.storeCostTime = getCostTime()
        DBHelper.insertOrUpdateExam(this, data)
    }

    companion object {
        /**
         * Returns nothing. The activity starts only after the asynchronous lookup succeeds. The
         * loading dialog and the failure toast appear only when the context is a BaseActivity.
         */
        fun newIntent(context: Context, data: SubjectiveSelectionBean.Item) {
            if(context is BaseActivity) context.showLoadingDialog()
            // 获取savetopic
            DataManager.getInstance().findAnswerModelById(data.stopicId).subscribe(object : DataHelper.OnResultListener<SubjectSelectionTopic?> {
                override fun onFail(code: Int?, message: String?) {
                    if(context is BaseActivity) {
                        context.showToast(message)
                        context.dismissLoadingDialog()
                    }
                }

                override fun onSuccess(response: BaseResponse<SubjectSelectionTopic?>) {
                    if(context is BaseActivity) {
                        context.dismissLoadingDialog()
                    }
                    val intent = Intent(context, SubjectiveCollectTopicActivity::class.java)
                    intent.putExtra("data", data)
                    intent.putExtra("topic", response.data)
                    context.startActivity(intent)
                }

            })
        }
    }
}
