/*
 * Opens one subjective question for answering and submits the typed answers. newIntent fetches the
 * question by stopicId and starts the screen only if the fetch succeeds, passing "data", "topic"
 * and "type" extras. initTopicListData reads those extras into the data and type fields and gives
 * the single topic to the base screen. createCommitExamBean reads the same fields, and
 * onCommitExam sends its result. onSaveExam stores progress through DBHelper instead of
 * submitting.
 */
package com.sellatia.cpa.ui.subjective

import android.content.Context
import android.content.Intent
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.SubjectSelectionTopic
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitSubjectTopicBean
import com.sellatia.cpa.ui.topic.TopicActivity

//Begin class SubjectiveTopicActivity
class SubjectiveTopicActivity : TopicActivity() {

    /**
     * Filled from the "data" extra. createCommitExamBean dereferences it with !!, so it must be
     * non-null before a commit.
     */
    private var data: SubjectiveSelectionBean.Item? = null
    /**
     * Only the value 2 changes behaviour: it selects answerOrgin 4 in createCommitExamBean.
     */
    private var type = 1
//Begin function SubjectiveTopicActivity.initTopicListData

    override fun initTopicListData() {

        // These keys match the extras written by newIntent in the companion object.
        data = intent.getSerializableExtra("data") as SubjectiveSelectionBean.Item?

        type = intent.getIntExtra("type", 1)

        val topic = intent.getSerializableExtra("topic") as SubjectiveTopic?

        val topicList = ArrayList<Topic>()

        // Without a topic the screen closes and setTopicList is never called, so the topic list is
        // not filled.
        if (topic == null) {
            finish()
        } else {

            val examTypeCode = appModel.selectExamType.dictCode
            val subjectCode = appModel.selectSubject.dictCode

            // The list always holds exactly this one topic. Its topicIdStr is set from data and
            // topic before the list is handed on.
            topic.topicIdStr = IDUtil.getStoreTopicID(data, topic)
            topicList.add(topic)
            setTopicList(topicList)
            setExamBean(data)

        }

    }
//End function SubjectiveTopicActivity.initTopicListData

//Begin function SubjectiveTopicActivity.onCommitExam

    override fun onCommitExam() {
        // Both callbacks dismiss this dialog.
        showLoadingDialog()

        val bean = createCommitExamBean()

        DataManager.getInstance().submitSubjectSelectionTopic(bean)
                .subscribe(object : DataHelper.OnResultListener<Int> {
                    override fun onSuccess(request: BaseResponse<Int>) {
                        // On success the stored progress is cleared first. The screen then
                        // finishes and hands the Int id in request.data to the analysis screen.
                        execute {
                            cleanTopicStore()

                            showToast("提交成功！")
                            dismissLoadingDialog()
                            finish()
                            SubjectiveAnalysisActivity.newIntent(this@SubjectiveTopicActivity, request.data)

                        }
                    }

                    // On failure the screen stays open and the store is kept, so the user can
                    // submit again.
                    override fun onFail(code: Int?, msg: String?) {
                        showToast(msg)
                        dismissLoadingDialog()
                    }
                })
    }
//End function SubjectiveTopicActivity.onCommitExam

//Begin function SubjectiveTopicActivity.onSaveExam

    override fun onSaveExam() {
        // The elapsed time is written into data only when data is non-null.
        data?.storeCostTime = getCostTime()

        DBHelper.insertOrUpdateExam(this, data)
    }
//End function SubjectiveTopicActivity.onSaveExam

//Begin function SubjectiveTopicActivity.createCommitExamBean

    /**
     * 创建提交试卷Bean
     */
    fun createCommitExamBean(): CommitSubjectTopicBean {
        val commitExamBean = CommitSubjectTopicBean()

        commitExamBean.examType = appModel.selectExamType.dictCode

        commitExamBean.subjectType = appModel.selectSubject.dictCode

        // Throws NullPointerException if data was never set.
        commitExamBean.stopicId = data!!.stopicId

        // Maps type to answerOrgin. For example, type 2 gives 4, while type 1 or any other value
        // such as 3 gives 1.
        if (type == 2) {
            commitExamBean.answerOrgin = 4
        } else {
            commitExamBean.answerOrgin = 1
        }

        commitExamBean.totalTime = getCostTime()

        // Only SubjectiveTopic entries contribute. Each one replaces stopicQuestionAnswerModelQOs,
        // so with several topics only the last one's answers would remain.
        for (topic in mTopicList) {
            if (topic is SubjectiveTopic) {

                val answerRecordList = ArrayList<CommitSubjectTopicBean.Answer>()
                // Builds one Answer per sub-question, in squestions order, with its id, typed text
                // and time spent.
                for (topic1 in topic.squestions) {
                    val answerBean = CommitSubjectTopicBean.Answer()
                    answerBean.squestionId = topic1.getId()
                    answerBean.answer = topic1.answerInput
                    answerBean.costTime = topic1.costTime
                    answerRecordList.add(answerBean)
                }

                commitExamBean.stopicQuestionAnswerModelQOs = answerRecordList

            }
        }

        return commitExamBean
    }
//End function SubjectiveTopicActivity.createCommitExamBean

//Begin function SubjectiveTopicActivity.getData

    fun getData(): SubjectiveSelectionBean.Item? {
        return data
    }
//End function SubjectiveTopicActivity.getData

//Begin function SubjectiveTopicActivity.getType

    fun getType(): Int {
        return type
    }
//End function SubjectiveTopicActivity.getType

//Begin function SubjectiveTopicActivity.setData

    fun setData(data: SubjectiveSelectionBean.Item?) {
        this.data = data
    }
//End function SubjectiveTopicActivity.setData

//Begin function SubjectiveTopicActivity.setType

    fun setType(type: Int) {
        this.type = type
    }
//End function SubjectiveTopicActivity.setType
    companion object {
//Begin function SubjectiveTopicActivity.newIntent

        fun newIntent(context: Context, data: SubjectiveSelectionBean.Item, type: Int) {
            // The loading dialog, and the toast shown on failure, appear only when the caller is a
            // BaseActivity. Any other context fails without feedback.
            if (context is BaseActivity) {
                context.showLoadingDialog()
            }

            // The question is fetched before the screen opens, so a network failure never starts
            // the activity.
            DataManager.getInstance().findAnswerModelById(data.stopicId)
                    .subscribe(object : DataHelper.OnResultListener<SubjectSelectionTopic> {
                        override fun onSuccess(response: BaseResponse<SubjectSelectionTopic>) {
                            if (context is BaseActivity) {
                                context.dismissLoadingDialog()
                            }

                            val intent = Intent(context, SubjectiveTopicActivity::class.java)
                            // putExtra takes it as Serializable, matching
                            // getSerializableExtra in initTopicListData.
                            intent.putExtra("data", data)
                            // The fetched question travels as "topic". The original item and type
                            // are also passed so the new screen can build its commit request.
                            intent.putExtra("topic", response.data)
                            intent.putExtra("type", type)
                            context.startActivity(intent)
                        }

                        override fun onFail(code: Int?, msg: String?) {
                            if (context is BaseActivity) {
                                context.showToast(msg)
                                context.dismissLoadingDialog()
                            }

                        }
                    })

        }
//End function SubjectiveTopicActivity.newIntent
    }
}
//End class SubjectiveTopicActivity
