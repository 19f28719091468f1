/*
 * Shows a read-only, shareable view of a user's study calendar. newIntent packs the optional
 * honors, main info, day detail, selected subject and chart settings into the launch intent.
 * onViewCreate unpacks them, configures the embedded ChatFragment, and fills the honor, profile
 * and selected-day sections directly from the passed beans. Only the subject list is loaded from
 * the server; its callback rebuilds ll_subject. userId is assigned at the start of onViewCreate
 * because the statistics request reads it.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.content.Context
import android.content.Intent
import android.view.View

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.calendar.CalendarMainInfoBean
import com.sellatia.cpa.mvp.bean.calendar.HonorBean
import com.sellatia.cpa.mvp.bean.calendar.StudyCalendarDayDetailBean
import com.sellatia.cpa.mvp.bean.calendar.SubjectStudyDataBean
import com.sellatia.cpa.widget.calendar.StudyCalendarSubjectView

import kotlinx.android.synthetic.main.activity_study_calender_share.*

import java.util.ArrayList

class ShareCalendarActivity : BaseShareActivity() {
    /**
     * Set once in onViewCreate from the fragment declared in the layout; the later calls use safe
     * calls on it.
     */
    var fragmentChat: ChatFragment? = null


    var userId:Long = 0

    companion object {

        /**
         * Beans go in as Serializable extras and are read back with getSerializableExtra, so each
         * bean type must stay Serializable. Null arguments leave onViewCreate's null checks to
         * skip the matching section.
         */
        fun newIntent(userId: Long, context: Context, honor1: HonorBean? = null, honor2: HonorBean? = null, mCalendarMainInfoBean: CalendarMainInfoBean? = null, mStudyCalendarDayDetailBean: StudyCalendarDayDetailBean? = null, selectSubject: ExamTypeBean.Subject? = null, timeType: Int? = 7, chatDataType: Int? = 1) {
            val intent = Intent(context, ShareCalendarActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("honor1", honor1)
            intent.putExtra("honor2", honor2)
            intent.putExtra("mCalendarMainInfoBean", mCalendarMainInfoBean)
            intent.putExtra("mStudyCalendarDayDetailBean", mStudyCalendarDayDetailBean)
            intent.putExtra("selectSubject", selectSubject)
            intent.putExtra("timeType", timeType)
            intent.putExtra("chatDataType", chatDataType)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_study_calender_share

    override fun onViewCreate() {
        // Falls back to the logged-in user's id when the extra is absent, although newIntent
        // always writes "userId".
        userId = intent.getLongExtra("userId", appModel.userID)
        val honor1 = intent.getSerializableExtra("honor1") as HonorBean?
        val honor2 = intent.getSerializableExtra("honor2") as HonorBean?
        val mCalendarMainInfoBean = intent.getSerializableExtra("mCalendarMainInfoBean") as CalendarMainInfoBean?
        val mStudyCalendarDayDetailBean = intent.getSerializableExtra("mStudyCalendarDayDetailBean") as StudyCalendarDayDetailBean?
        val selectSubject = intent.getSerializableExtra("selectSubject") as ExamTypeBean.Subject?
        val timeType = intent.getIntExtra("timeType", 7)
        // These defaults of 7 and 1 match newIntent's defaults, so a missing extra behaves like an
        // omitted argument.
        val chatDataType = intent.getIntExtra("chatDataType", 1)


        // The non-null cast throws if R.id.fragment_chat is missing or is not a ChatFragment.
        fragmentChat = (supportFragmentManager.findFragmentById(R.id.fragment_chat) as ChatFragment).apply {
            setUserId(this@ShareCalendarActivity.userId)
        }

        fragmentChat?.timeType = timeType
        fragmentChat?.setSelectSubject(selectSubject)
        fragmentChat?.chatDataType = chatDataType
        // refreshData runs last, after userId, timeType, the subject and chatDataType are set, so
        // the chart loads with the passed settings.
        fragmentChat?.refreshData()



        //科目分析
        if (selectSubject == null) {
            // With no subject chosen, statistics are requested for every child subject of the
            // currently selected exam type.
            getAllSubject()
        } else {
            getSubject(selectSubject)
        }


        setHonorData(honor1, honor2)

        if (mCalendarMainInfoBean != null) {
            setMainData(mCalendarMainInfoBean)
        }

        if (mStudyCalendarDayDetailBean != null) {
            setSelectDateStudyDetail(mStudyCalendarDayDetailBean)
        }
    }


    private fun getAllSubject() {
        val subjectTypes = ArrayList<Int>()
        appModel.selectExamType.children.forEach {
            subjectTypes.add(it.dictCode)
        }
        getStudySubjectData(subjectTypes)
    }

    /**
     * The parameter is Any?, so any value that is not an ExamTypeBean.Subject sends no request and
     * leaves the subject list empty.
     */
    private fun getSubject(selectSubject: Any?) {
        if (selectSubject is ExamTypeBean.Subject) {
            val subjectTypes = ArrayList<Int>()
            subjectTypes.add(selectSubject.dictCode)
            getStudySubjectData(subjectTypes)
        }
    }


    fun getStudySubjectData(subjectTypes: MutableList<Int>) {
        // On failure only a toast with the server message is shown. On success the data is cast
        // unchecked to a list of SubjectStudyDataBean, so a response of any other shape fails
        // inside setSubjectListData.
        DataManager.getInstance().subjectStatistics(userId, subjectTypes).subscribe(object : DataHelper.OnResultListener<Any> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<Any>) {
                setSubjectListData(response.data as MutableList<SubjectStudyDataBean>)
            }
        })
    }


    private fun setHonorData(honor1: HonorBean?, honor2: HonorBean?) {
        // Only honor1 swaps the empty placeholder for ll_honor_show. If only honor2 is present,
        // its slot is made visible but the container keeps its layout-default visibility.
        honor1?.let {
            cl_honor_empty.visibility = View.GONE
            ll_honor_show.visibility = View.VISIBLE
            cl_honor_1.visibility = View.VISIBLE
            tv_honor_1.text = honor1.name
            Glide.with(this).load(honor1.medalLight).into(iv_honor_1)
        }
        honor2?.let {
            cl_honor_2.visibility = View.VISIBLE
            tv_honor_2.text = honor2.name
            Glide.with(this).load(honor2.medalLight).into(iv_honor_2)
        }
    }


    private fun setMainData(mCalendarMainInfoBean: CalendarMainInfoBean) {
        tv_user_name.text = mCalendarMainInfoBean.userInfo.userName
        uav_logo.setUserLogoUrl(mCalendarMainInfoBean.userInfo.avatar)

        // Only the exact value 1 shows the VIP badge; any other value hides it.
        if (mCalendarMainInfoBean.userInfo.isVip == 1) {
            iv_is_vip.visibility = View.VISIBLE
        } else {
            iv_is_vip.visibility = View.GONE
        }

        // Concatenating with "" turns the numeric totals into text for the TextViews.
        tv_year_topic_number.text = "" + mCalendarMainInfoBean.studyInfo.totalNum
        tv_year_learn_time.text = "" + mCalendarMainInfoBean.studyInfo.totalStudyMinutes
        tv_motto.text = mCalendarMainInfoBean.configInfo.motto

        ll_subject.isEnabled = false
    }

    private fun setSelectDateStudyDetail(data: StudyCalendarDayDetailBean) {
        tv_select_date.text = data.studyDate
        tv_select_date_notice.visibility = View.VISIBLE
        // If either plan value is null, the day counts as idle: the detail panel is hidden and the
        // idle message is shown.
        if (data.studyProgress?.planDoneTopicNum == null || data.studyProgress?.planStudyMinutes == null) {
            tv_select_date_notice?.text = "这天偷懒了，什么都没学"
            ll_select_date_detail?.visibility = View.GONE
        } else {
            ll_select_date_detail?.visibility = View.VISIBLE
            tv_select_date_time?.text = "${data.studyProgress.studyMinutes}/"
            tv_select_date_total_time?.text = "${data.studyProgress.planStudyMinutes}min"

            tv_select_date_topic?.text = "${data.studyProgress.doneTopicNum}/"
            tv_select_date_total_topic?.text = "${data.studyProgress.planDoneTopicNum}题"

            if (data.studyProgress.planDoneTopicNum != 0) {
                // Integer percentage, for example 15 done of a plan of 20 gives 15*100/20 = 75. A
                // plan of 0 skips the update, so the bar keeps its previous progress.
                progress_bar_topic?.progress = data.studyProgress.doneTopicNum * 100 / data.studyProgress.planDoneTopicNum
            }
            if (data.studyProgress.planStudyMinutes != 0) {
                progress_bar_learn?.progress = data.studyProgress.studyMinutes * 100 / data.studyProgress.planStudyMinutes
            }
        }


        // This block runs after the one above and overwrites tv_select_date_notice. A seeds tip
        // replaces the idle text; otherwise the idle text is set again and the notice is shown
        // only when studyData is null or empty.
        if (data.studyProgress?.seedsTips != null) {
            tv_select_date_notice?.text = data.studyProgress.seedsTips
            Glide.with(this)
                    .load(data.studyProgress.seedsImg)
                    .error(R.mipmap.ic_calendar_seed_empty_today)
                    .into(iv_select_date_flower)
        } else {
            if (data.studyData == null || data.studyData.isEmpty()) {
                tv_select_date_notice.visibility = View.VISIBLE
            } else {
                tv_select_date_notice.visibility = View.GONE
            }
            tv_select_date_notice?.text = "这天偷懒了，什么都没学"
            // When there is no tip, a failed or null seedsImg falls back to the plain empty-seed
            // image instead of the today variant used above.
            Glide.with(this)
                    .load(data.studyProgress?.seedsImg)
                    .error(R.mipmap.ic_calendar_seed_empty)
                    .into(iv_select_date_flower)
        }

    }

    private fun setSubjectListData(data: List<SubjectStudyDataBean>) {
        // Clearing first lets a repeated response replace the list instead of appending to it.
        // Each entry gets one StudyCalendarSubjectView with its rank info hidden.
        ll_subject?.removeAllViews()
        for (index in data.indices) {
            val view = StudyCalendarSubjectView(this)
            view.setStudyData(appModel.getSubjectByType(data.get(index).subjectType), data.get(index))
            view.hideRankInfo()
            ll_subject.addView(view)
        }
    }


}
