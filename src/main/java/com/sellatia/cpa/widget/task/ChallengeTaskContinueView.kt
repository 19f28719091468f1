/*
 * Binds a ChallengeTaskBean for a continuous-study challenge to a card whose click always opens
 * ContinueStudyChallengeActivity with no extras. setData fills the status text from desc, then
 * picks the look by status: 1 or 2 shows day progress, 4 shows success with the earned energy, and
 * 3 shows failure. Only the views named in a branch change, so other views keep the state an
 * earlier call left, and any other status value applies only desc.
 */
package com.sellatia.cpa.widget.task

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.challenge.ChallengeTaskBean
import com.sellatia.cpa.ui.task.challenge.ContinueStudyChallengeActivity
import com.sellatia.cpa.util.StringUtils
import kotlinx.android.synthetic.main.view_challenge_task_continue.view.*

/**
 * 连续学习挑战
 */
class ChallengeTaskContinueView : FrameLayout{
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_challenge_task_continue, this)
        setOnClickListener {
            context.startActivity(Intent(context,ContinueStudyChallengeActivity::class.java))
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        View.inflate(context, R.layout.view_challenge_task_continue, this)
        setOnClickListener {
            context.startActivity(Intent(context,ContinueStudyChallengeActivity::class.java))
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        View.inflate(context, R.layout.view_challenge_task_continue, this)
        setOnClickListener {
            context.startActivity(Intent(context,ContinueStudyChallengeActivity::class.java))
        }
    }

    fun setData(data: ChallengeTaskBean){
        if(!StringUtils.isEmpty(data.desc)){
            tv_task_status.text=data.desc
        }
        when(data.status){
            1,2 ->{
                btn_challenge.visibility=View.GONE
                cl_progress_1.visibility=View.VISIBLE
                // The day count is the continuousDay of the taskUsers entry whose userId matches
                // the current user, and a later match overwrites an earlier one. It stays 0 when
                // challengerInfo or its list is null or empty, or when no entry matches.
                var numberDay = 0
                if(data.challengerInfo!=null&&data.challengerInfo!!.taskUsers!=null&&data.challengerInfo!!.taskUsers.isNotEmpty()){
                    for(taskUser in data.challengerInfo!!.taskUsers){
                        if(taskUser.userId==MyApplication.context.userID){
                            numberDay=taskUser.continuousDay
                        }
                    }
                }
                tv_number_progress.text="${numberDay}/"
                if(data.challengeConfig?.configs!=null&&data.challengeConfig!!.configs.isNotEmpty()){
                    // The target is the day of the config whose id equals configSubId. For
                    // example, continuousDay 3 and day 7 show "3/" and "7天", with the bar at 3 of
                    // 7. With no match, the total text and the bar keep their earlier values.
                    for(i in data.challengeConfig!!.configs.indices){
                        if(data.challengeConfig!!.configs[i].id==data.configSubId){
                            tv_number_total.text = "${(data.challengeConfig!!.configs[i].day)}天"
                            //设置进度条范围
                            progress_bar_1.max = data.challengeConfig!!.configs[i].day
                            progress_bar_1.progress = numberDay
                        }
                    }
                }
            }
            4->{
                tv_task_status.text="挑战成功"
                iv_challenge_task_status.setImageResource(R.mipmap.ic_challenge_status_success)
                if(data.challengeConfig?.configs!=null&&data.challengeConfig!!.configs.isNotEmpty()){
                    for(i in data.challengeConfig!!.configs.indices){
                        if(data.challengeConfig!!.configs[i].id==data.configSubId){
                            var energy = data.challengeConfig!!.configs[i].backEnergy
                            // For type 2 the returned energy is scaled by groupBackRate, for
                            // example 10 × 2 gives 20. Without challengerInfo no scaling applies.
                            if(data.challengerInfo?.type==2){
                                energy *= data.challengeConfig!!.configs[i].groupBackRate
                            }
                            // This text replaces desc, and configSubId is shown through number2CN.
                            tv_task_status.text="挑战成功第${StringUtils.number2CN(data.configSubId)}关，已获得${energy}能量"
                        }
                    }
                }
            }
            3->{
                btn_challenge.text="重新挑战"
                tv_task_status.text="挑战失败"
                iv_challenge_task_status.setImageResource(R.mipmap.ic_challenge_status_fail)
                // This overwrites the text set two lines above, so "挑战失败" does not stay on screen.
                tv_task_status.text="第${StringUtils.number2CN(data.configSubId)}关挑战失败！"
            }
        }
    }
}
