/*
 * Runs an exam-point practice session on top of TopicActivity: it loads a topic bundle from the
 * intent, submits or saves the answers, and then opens the result page. The companion
 * newIntent(Item) fetches the bundle from the server and attaches the requesting item. It then
 * calls newIntent(bean), which starts the activity, and initTopicListData reads the bundle back.
 * onCommitExam and onSaveExam both build the same CommitExamBean; commit sends it and then fetches
 * the result, while save stores it locally as JSON. Because createCommitExamBean dereferences data
 * with !!, initTopicListData must have set data first.
 */
package com.sellatia.cpa.ui.exampoint

import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointBean
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.cpa.util.AppMarketUtil

class ExamPointTopicActivity : TopicActivity() {

    /**
     * 专题数据
     */
    var data: ExamPointTopicBean? = null

    override fun initTopicListData() {
        // data is null only when the "data" extra is absent; the !! uses below then throw, so the
        // activity must be started through a newIntent overload.
        data = intent.getSerializableExtra("data") as ExamPointTopicBean?
        val cleanCache = intent.getBooleanExtra("cleanCache", false)
        // Objective topics are added before subjective ones, so that is their order in the topic
        // list.
        val list = ArrayList<Topic>()
        val examType = appModel.selectExamType.dictCode
        val subjectType = appModel.selectSubject.dictCode
        if (data?.otopics != null) {
            for (item in data?.otopics!!) {
                // Each topic gets a storage id built from the exam-point item and the topic
                // itself.
                item.topicIdStr = IDUtil.getStoreTopicID(data!!.mExamPointBeanItem, item)
                list.add(item)
            }
        }
        if (data?.stopics != null) {
            for (item in data?.stopics!!) {
                item.topicIdStr = IDUtil.getStoreTopicID(data!!.mExamPointBeanItem, item)
                list.add(item)
            }
        }
        setExamBean(data!!.mExamPointBeanItem)
        execute {
            // Records this exam point as the one in progress; a successful submit clears it again
            // in onCommitExam.
            appModel.lastExamPoint = data!!.mExamPointBeanItem
            setTopicList(list, cleanCache)
        }
    }

    override fun onCommitExam() {
        showLoadingDialog()
        val commitBean = createCommitExamBean()
        DataManager.getInstance().submitExamPointTopic(commitBean)
                .subscribe(object : DataHelper.OnResultListener<Long> {
                    override fun onSuccess(response: BaseResponse<Long>) {
                        execute {
                            // After a successful submit, the stored answers and the in-progress
                            // marker are cleared, so the next entry does not resume this session.
                            cleanTopicStore()
                            appModel.lastExamPoint = null
                        }
                        // response.data is the new exam id; the loading dialog stays open until
                        // goResultPage finishes its own request.
                        goResultPage(response.data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * 跳转结果页
     */
    fun goResultPage(examId: Long) {
        DataManager.getInstance().fetchExamResult(MyApplication.context.selectExamType.dictCode, MyApplication.context.selectSubject.dictCode,
                examId)
                .subscribe(object : DataHelper.OnResultListener<MockResultBean> {
                    override fun onSuccess(response: BaseResponse<MockResultBean>) {
                        dismissLoadingDialog()
                        // The result page is opened and this screen is finished, so back
                        // navigation does not return to the answered topics.
                        MockResultActivity.newIntent(this@ExamPointTopicActivity, response.data, MockResultActivity.FROM_PRACTICE)
                        checkShowMarketDialog(response.data)
                        finish()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        // The screen is finished on failure too, because the answers were already
                        // submitted and their local store cleared.
                        finish()
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * 检查模考结果是否显示商店评论弹窗
     */
    private fun checkShowMarketDialog(data: MockResultBean) {
        // The flag is only ever set here, never reset: a scoreRate of 0.7 enables the dialog, 0.69
        // leaves the flag as it was.
        if (data.scoreRate >= 0.7f) {
            AppMarketUtil.getInstance().setCanShowDialog(true)
        }
    }

    override fun onSaveExam() {
        val storeBean = getExamStoreBean()
        // When getExamStoreBean returns null, nothing is saved.
        if (storeBean != null) {
            storeBean.storeCostTime = getCostTime()
            // The draft stores exactly the payload a commit would send, together with the elapsed
            // time.
            storeBean.storeJsonStr = JSON.toJSONString(createCommitExamBean())
            DBHelper.insertOrUpdateExam(this, storeBean)
        }
    }

    fun createCommitExamBean(): CommitExamBean {
        val commitBean = CommitExamBean()
        commitBean.examType = appModel.selectExamType.dictCode
        commitBean.subjectType = appModel.selectSubject.dictCode
        // chapterId carries the exam-point id of the item attached in newIntent.
        commitBean.chapterId = data!!.mExamPointBeanItem.examPointId.toInt()
        commitBean.totalTime = getCostTime()
        val otopics: MutableList<CommitExamBean.OTopic> = mutableListOf()
        val stopics: MutableList<CommitExamBean.STopic> = mutableListOf()
        for (item in mTopicList) {
            if (item is ObjectiveTopic) {
                val otopic = CommitExamBean.OTopic()
                otopic.topicId = item.topicId
                otopic.topicNum = item.number
                otopic.isFlag = item.isFlag
                // An objective topic counts as answered when it has at least one committed answer;
                // subjective topics use isTopicDone instead.
                otopic.isAnswer = if (item.commitAnswers.isNullOrEmpty()) {
                    0
                } else {
                    1
                }
                otopic.answer = item.getCommitString()
                otopic.costTime = item.costTime
                otopics.add(otopic)
            } else if (item is SubjectiveTopic) {
                val stopic = CommitExamBean.STopic()
                stopic.stopicId = item.topicId
                stopic.topicNum = item.number
                stopic.isFlag = item.isFlag
                stopic.isAnswer = if (isTopicDone(item)) {
                    1
                } else {
                    0
                }
                val answers: MutableList<CommitExamBean.Answer> = mutableListOf()
                // One Answer is sent per sub-question, holding its typed input and the time spent
                // on it.
                for (item1 in item.squestions) {
                    val answer = CommitExamBean.Answer()
                    answer.squestionId = item1.getId()
                    answer.answer = item1.answerInput
                    answer.costTime = item1.costTime
                    answers.add(answer)
                }
                stopic.answers = answers
                stopic.totalTime = item.costTime
                stopics.add(stopic)
            }

            // The same list objects are assigned again on every pass, so the bean ends up with the
            // full lists; if mTopicList is empty, these assignments never run.
            commitBean.otopicList = otopics
            commitBean.stopicList = stopics
        }
        return commitBean
    }

    companion object {
        fun newIntent(context: Context, data: ExamPointTopicBean, cleanCache: Boolean) {
            val intent = Intent(context, ExamPointTopicActivity::class.java)
            // putExtra takes it as Serializable, which initTopicListData
            // reads back with getSerializableExtra.
            intent.putExtra("data", data)
            intent.putExtra("cleanCache", cleanCache)
            context.startActivity(intent)
        }

        /**
         * Fetches the topic bundle for this item first, using its wrong-answer mode and done
         * flags; the loading dialog and toasts are shown only when context is a BaseActivity.
         */
        fun newIntent(context: Context, data: ExamPointBean.Item, cleanCache: Boolean) {
            val activity: BaseActivity? = if (context is BaseActivity) context else null
            activity?.showLoadingDialog()
            DataManager.getInstance()
                    .getExamPointListTopic(MyApplication.context.selectExamType.dictCode, MyApplication.context.selectSubject.dictCode,
                            data.examPointId, data.isWrongModel, data.isDone)
                    .subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean> {
                        override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                            activity?.dismissLoadingDialog()
                            // The fetched bean is given the item it was requested for, which
                            // initTopicListData and createCommitExamBean read later.
                            response.data.mExamPointBeanItem = data
                            newIntent(context, response.data, cleanCache)
                        }

                        override fun onFail(code: Int?, message: String?) {
                            activity?.dismissLoadingDialog()
                            activity?.showToast(message)
                        }
                    })
        }
    }
}
