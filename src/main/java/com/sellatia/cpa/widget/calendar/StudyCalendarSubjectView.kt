/*
 * Displays one subject's study statistics and ranking summary in an inflated layout. Each
 * constructor inflates the same layout and applies the DIN-Medium asset font to the three numeric
 * fields. setStudyData fills the name, totals, rates, rank percentages and avatars from a
 * SubjectStudyDataBean and wires the ranking row to open a dialog, while hideRankInfo hides the
 * ranking and rate rows.
 */
package com.sellatia.cpa.widget.calendar

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.calendar.SubjectStudyDataBean
import com.sellatia.cpa.ui.my.studycalender.CalendarRankingDialog
import com.sellatia.cpa.ui.my.studycalender.StudyCalenderActivity
import com.sellatia.cpa.widget.study.StudyUavsView

class StudyCalendarSubjectView : FrameLayout {

    constructor(context: Context): super(context){
        View.inflate(context, R.layout.view_study_calendar_subject, this)
        // createFromAsset loads the font file again on every construction and throws if the asset
        // is missing.
        val tf = Typeface.createFromAsset(context.assets, "DIN-Medium.otf")


        findViewById<TextView>(R.id.tv_study_time).typeface = tf
        findViewById<TextView>(R.id.tv_today_topic_number).typeface = tf
        findViewById<TextView>(R.id.tv_today_topic_rate).typeface = tf
    }

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet){
        View.inflate(context, R.layout.view_study_calendar_subject, this)
        val tf = Typeface.createFromAsset(context.assets, "DIN-Medium.otf")


        findViewById<TextView>(R.id.tv_study_time).typeface = tf
        findViewById<TextView>(R.id.tv_today_topic_number).typeface = tf
        findViewById<TextView>(R.id.tv_today_topic_rate).typeface = tf
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int):super(context, attributeSet, defStyleAttr){
        View.inflate(context, R.layout.view_study_calendar_subject, this)
        val tf = Typeface.createFromAsset(context.assets, "DIN-Medium.otf")


        findViewById<TextView>(R.id.tv_study_time).typeface = tf
        findViewById<TextView>(R.id.tv_today_topic_number).typeface = tf
        findViewById<TextView>(R.id.tv_today_topic_rate).typeface = tf
    }

    fun setStudyData(subject: ExamTypeBean.Subject? , data: SubjectStudyDataBean){

        // A null subject sets a null text, which TextView shows as empty.
        findViewById<TextView>(R.id.tv_subject_name).text=subject?.dictCodeDescription
        findViewById<TextView>(R.id.tv_study_time).text="${data.totalStudyMinutes}"
        findViewById<TextView>(R.id.tv_today_topic_number).text="${data.totalNum}"
        findViewById<TextView>(R.id.tv_today_topic_rate).text="${data.averageScoringRatePercent}"

        //超过百分比
        findViewById<TextView>(R.id.tv_time_over_rate).text="${ data.studyTimeRankPercent }%"

        // The rank values get a percent sign, while the scoring-rate field above shows its value
        // without one.
        findViewById<TextView>(R.id.tv_number_over_rate).text="${ data.totalNumRankPercent }%"
        findViewById<TextView>(R.id.tv_rate_over_rate).text="${ data.scoringRateRankPercent }%"

        findViewById<StudyUavsView>(R.id.ll_avatar).setAvatarsList(data.rankAvatars)

        // The dialog opens only when this view's context is a StudyCalenderActivity, because it
        // needs that activity's supportFragmentManager. In any other context, a wrapper context
        // included, the click does nothing.
        findViewById<LinearLayout>(R.id.ll_rank)?.setOnClickListener {
            val accountView = this.context
            if (accountView is StudyCalenderActivity) {
                // The dialog receives the rankList from the data passed to this call, and calling
                // setStudyData again replaces the listener with the newer data.
                val calendarRankingDialog = CalendarRankingDialog.newInstance(data.rankList)
                calendarRankingDialog.show(accountView.supportFragmentManager, "CalendarRankingDialog")
            }
        }

    }

    /**
     * setStudyData never makes these rows visible again, so they stay hidden for later data.
     */
    fun hideRankInfo(){
        findViewById<LinearLayout>(R.id.ll_rank).visibility=View.GONE
        findViewById<LinearLayout>(R.id.ll_rate).visibility=View.GONE
    }
}
