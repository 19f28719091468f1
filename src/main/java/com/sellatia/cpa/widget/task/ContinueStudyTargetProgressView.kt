/*
 * Shows the current user's streak on a 15-step day bar and hands each milestone day's config to
 * the matching child tile. The view starts hidden and appears on the first setProgressData call.
 */
package com.sellatia.cpa.widget.task

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.challenge.ContinueChallengeBean
import kotlinx.android.synthetic.main.layout_challenge_day_progress.view.*

class ContinueStudyTargetProgressView : FrameLayout {

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.layout_challenge_day_progress, this)
        visibility = View.GONE
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        inflate(context, R.layout.layout_challenge_day_progress, this)
        visibility = View.GONE
    }

    constructor(context: Context, attr: AttributeSet, defStyleInt: Int) : super(context, attr, defStyleInt) {
        inflate(context, R.layout.layout_challenge_day_progress, this)
        visibility = View.GONE
    }

    fun setProgressData(data:ContinueChallengeBean){
        visibility = View.VISIBLE
        // A missing challengerInfo counts as a solo challenge, so no multipliers are shown.
        val isGroup = data.challengerInfo?.type == 2

        progress_bar_day.max = 15
        // The bar is reset first so that a user absent from taskUsers sees 0; if several entries
        // match the user ID, the last one wins.
        progress_bar_day.progress = 0
        data.challengerInfo?.taskUsers?.forEach { users ->
            if (users.userId== MyApplication.context.userID) {
                progress_bar_day.progress = users.continuousDay
            }
        }

        data.challengeConfig.configs.forEach { configs ->
            when(configs.day){
                2 -> cev_2.setData(configs,isGroup)
                5 -> cev_5.setData(configs,isGroup)
                8 -> cev_8.setData(configs,isGroup)
                12 -> cev_12.setData(configs,isGroup)
                15 -> cev_15.setData(configs,isGroup)
            }
        }

    }


}
