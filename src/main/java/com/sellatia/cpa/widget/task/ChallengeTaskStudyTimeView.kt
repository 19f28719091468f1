/*
 * Binds a ChallengeTaskBean for a daily study-time challenge to a card and keeps it in
 * mChallengeTaskBean, which the click handler passes to StudyTimeChallengeActivity.newIntent.
 * Status 1 shows minute progress, 4 shows success with backEnergy, and 3 shows failure. Any other
 * status applies only desc.
 */
package com.sellatia.cpa.widget.task

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.challenge.ChallengeTaskBean
import com.sellatia.cpa.ui.task.challenge.StudyTimeChallengeActivity
import com.sellatia.cpa.util.StringUtils
import kotlinx.android.synthetic.main.view_challenge_task_study_time.view.*

/**
 * 学习时长
 */
class ChallengeTaskStudyTimeView : FrameLayout{
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_challenge_task_study_time, this)
        setOnClickListener {
            StudyTimeChallengeActivity.newIntent(context,mChallengeTaskBean)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        View.inflate(context, R.layout.view_challenge_task_study_time, this)
        setOnClickListener {
            StudyTimeChallengeActivity.newIntent(context,mChallengeTaskBean)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        View.inflate(context, R.layout.view_challenge_task_study_time, this)
        setOnClickListener {
            StudyTimeChallengeActivity.newIntent(context,mChallengeTaskBean)
        }
    }
    // Null until setData runs, so a click before binding passes null to newIntent.
    var mChallengeTaskBean:ChallengeTaskBean? = null
    fun setData(data: ChallengeTaskBean){
        mChallengeTaskBean = data
        if(!StringUtils.isEmpty(data.desc)){
            tv_task_status.text=data.desc
        }
        when(data.status){
            1->{
                btn_challenge.visibility=View.GONE
                cl_progress_1.visibility=View.VISIBLE
                // Progress is learnTime divided by 60, and the goal is hour × 60 minutes. For
                // example, learnTime 5400 and hour 2 give "90/" and "120分钟", with the bar at 90 of
                // 120.
                val numberDayPro = data.learnTime/60
                val numberDayTotal= data.hour*60
                tv_number_progress.text="${numberDayPro}/"
                tv_number_total.text = "${numberDayTotal}"+"分钟"
                //设置进度条范围
                progress_bar_1.max = numberDayTotal
                progress_bar_1.progress = numberDayPro.toInt()
            }
            4->{
                // The success and failure texts replace desc and take hour and backEnergy straight
                // from the bean.
                tv_task_status.text="挑战成功“单日学习${data.hour}小时”，已获得${data.backEnergy}能量"
                iv_challenge_task_status.setImageResource(R.mipmap.ic_challenge_status_success)
            }
            3->{
                btn_challenge.text="重新挑战"
                tv_task_status.text="“单日学习${data.hour}小时”挑战失败！"
                iv_challenge_task_status.setImageResource(R.mipmap.ic_challenge_status_fail)
            }
        }
    }

}
