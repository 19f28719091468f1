/*
 * Timer task that posts a CountDownTickRunnable to the activity's UI thread on each run, because
 * timer threads must not touch views.
 */
package com.sellatia.cpa.ui.task.challenge

import java.util.TimerTask

/**
 * 更新组队时间
 */
class CountDownTimerTask(val activity: ContinueStudyChallengeActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread(CountDownTickRunnable(this))
    }

}
