package com.sellatia.cpa.ui.course.purchased

import android.app.Activity
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.PracticeTopicBean
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.course.CourseCatalogBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.course.CourseResultBean
import com.sellatia.cpa.mvp.bean.request.CommitCourseBean
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.ui.topic.TopicActivity

class CourseTopicActivity: TopicActivity() {

    var data: PracticeTopicBean? = null

    var course: CourseDetailBean? = null

    var section: CourseCatalogBean.Data? = null

    override fun initTopicListData() {
        postEvent(true, "tag_pause_video")
        data = intent.getSerializableExtra("data") as PracticeTopicBean?
        course = intent.getSerializableExtra("course") as CourseDetailBean?
        section = intent.getSerializableExtra("section") as CourseCatalogBean.Data?
        val list = ArrayList<Topic>()
        data?.let {
            it.otopics?.forEach {objective->
                section?.let {
                    objective.topicIdStr = IDUtil.getStoreTopicID(it, objective)
                }
                list.add(objective)
            }
        }
        data?.let {
            it.stopics?.forEach {subjective->
                section?.let {
                    subjective.topicIdStr = IDUtil.getStoreTopicID(it, subjective)
                }
                list.add(subjective)
            }
        }
        //从本地记录恢复本节已用时间
        if (section != null){
            execute {
                section!!.storeCostTime = DBHelper.getExamDB(this, section!!.storeExamID)?.costTime ?: 0
                setExamBean(section)
                setTopicList(list, false)
            }
        }else{
            setTopicList(list, false)
        }
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onSaveExam() {
        var result = getExamStoreBean()
        if(result != null) {
            result.storeCostTime = getCostTime()
            result.storeJsonStr = JSON.toJSONString(createCommitExamBean())
            DBHelper.insertOrUpdateExam(this, result)
        }
    }

    fun goResultPage(data: Long) {
        DataManager.getInstance().reportCourseTopic(course!!.examType, course!!.subjectType, data)
            .subscribe(object : DataHelper.OnResultListener<CourseResultBean> {
                override fun onSuccess(response: BaseResponse<CourseResultBean>) {
                    dismissLoadingDialog()
                    CoursePracticeResultActivity.newIntent(this@CourseTopicActivity, response.data, course, section)
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    finish()
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

    override fun onCommitExam() {
        showLoadingDialog()
        val examBean: CommitCourseBean = createCommitExamBean()
        DataManager.getInstance().submitCourseTopic(examBean).subscribe(object : DataHelper.OnResultListener<Long> {
                override fun onSuccess(response: BaseResponse<Long>) {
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

    fun createCommitExamBean(): CommitCourseBean {
        appModel.selectExamType
        var bean = CommitCourseBean()
        section?.let {
            bean.paperId = it.paperId
            bean.chapterId = it.id
            bean.title = "${course!!.name}$$${section?.content}"
            if (course!!.type == 1) {
                bean.subType = 1
            } else {
                bean.subType = 2
            }
        } ?: kotlin.run {
            bean.title = "${course!!.name}\$\$随机检测"
            bean.subType = 3
        }
        bean.packageId = course!!.packageId
        bean.planId = course?.planId
        bean.courseId = course!!.id
        bean.courseType = course!!.type
        bean.examType = course!!.examType
        bean.subjectType = course!!.subjectType
        bean.totalTime = getCostTime()
        var oMaps: MutableList<CommitExamBean.OTopic> = ArrayList<CommitExamBean.OTopic>()
        var sMaps: MutableList<CommitExamBean.STopic> = ArrayList<CommitExamBean.STopic>()
        for (topic in mTopicList) {
            if (topic is ObjectiveTopic) {
                var oMap = CommitExamBean.OTopic()
                var item = topic
                oMap.topicId = item.topicId
                oMap.topicNum = item.number
                oMap.isFlag = item.isFlag
                if (item.commitAnswers == null || item.commitAnswers.isEmpty()) {
                    oMap.isAnswer = 0
                } else {
                    oMap.isAnswer = 1
                }

                oMap.answer = item.commitString
                oMap.costTime = item.costTime
                oMaps.add(oMap)
            } else if (topic is SubjectiveTopic) {
                var sMap = CommitExamBean.STopic()
                var item = topic
                sMap.stopicId = item.topicId
                sMap.topicNum = item.number
                sMap.isFlag = item.isFlag
                if (isTopicDone(topic)) {
                    sMap.isAnswer = 1
                } else {
                    sMap.isAnswer = 0
                }
                var answer = ArrayList<CommitExamBean.Answer>()
                for (quest in item.squestions) {
                    var a = CommitExamBean.Answer()
                    showLog(" quest.costTime = ${quest.costTime}")
                    a.squestionId = quest.getId()
                    a.answer = quest.answerInput
                    a.costTime = quest.costTime

                    answer.add(a)
                }
                sMap.totalTime = item.costTime
                sMap.answers = answer
                sMaps.add(sMap)
            }

            bean.otopicList = oMaps
            bean.stopicList = sMaps
        }
        return bean
    }

    companion object{
        fun newIntent(context: Activity, data: PracticeTopicBean, course: CourseDetailBean, section: CourseCatalogBean.Data?) {
            val intent = Intent(context, CourseTopicActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("course", course)
            intent.putExtra("section", section)
            context.startActivityForResult(intent, OwnCourseActivity.REQUEST_PRACTICE_TOPIC)
        }
    }
}
