/*
 * Runs on the UI thread once per timer tick and counts the activity's countDownTime down by one
 * while updating the group-time label, or ends the countdown once it is zero.
 */
package com.sellatia.cpa.ui.task.challenge

import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.DateUtil

/**
 * 重新设置时间
 */
class CountDownTickRunnable(private val task: CountDownTimerTask) : Runnable {
    override fun run() {
        task.activity.apply {
            if (countDownTime > 0) {
                // The new value is scaled by 1000 before formatting, so 90 is formatted as 90000.
                countDownTime--
                findViewById<TextView>(R.id.tv_group_time)?.let { time ->
                    time.text = "${DateUtil.formatMinutesAndSeconds(countDownTime * 1000)}后组队结束"
                }
            } else {
                showCountDownOver()
                // Cancelling the timer stops further ticks after the over state is shown.
                timer?.cancel()
            }
        }
    }
}
