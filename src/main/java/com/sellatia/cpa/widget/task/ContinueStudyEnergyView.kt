/*
 * Fills one energy reward tile from a single day's config, showing the group multiplier only for
 * group challenges.
 */
package com.sellatia.cpa.widget.task

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.challenge.ContinueChallengeBean
import kotlinx.android.synthetic.main.view_continue_study_energy.view.*

class ContinueStudyEnergyView:FrameLayout {

    constructor(context: Context) : super(context){
        inflate(context, R.layout.view_continue_study_energy,this)
    }

    constructor(context: Context, attr: AttributeSet) : super(context,attr){
        inflate(context, R.layout.view_continue_study_energy,this)
    }

    constructor(context: Context, attr: AttributeSet, defStyleInt: Int) : super(context,attr,defStyleInt){
        inflate(context, R.layout.view_continue_study_energy,this)
    }

    fun setData(data:ContinueChallengeBean.Configs,isGroup:Boolean?){
        // The tile becomes visible on every call, whatever its state was before.
        visibility = View.VISIBLE
        tv_target_1.text = "${data.backEnergy}"
        // Only an explicit true shows the multiplier, while null and false both hide it. For
        // example, a groupBackRate of 2 renders "x2".
        if (isGroup == true) {
            tv_target_times.visibility = View.VISIBLE
            tv_target_times.text = "x${data.groupBackRate}"
        }else{
            tv_target_times.visibility = View.GONE
        }
        tv_target_info_1.text = "连续${data.day}天"
    }

}
