/*
 * A variant of StudyCalenderActivity that is launched with a userId extra. Because newIntent adds
 * FLAG_ACTIVITY_SINGLE_TOP, a repeat launch while this screen is on top arrives in onNewIntent.
 * That handler finishes the current instance and starts a fresh one with the new intent, and the
 * whole step is logged and timed.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.content.Context
import android.content.Intent

import android.util.Log
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class StudyCalenderOtherActivity :StudyCalenderActivity(){

    override fun onNewIntent(intent: Intent) {
        LogSaveManager.getInstance().record(Log.INFO, "/StudyCalenderOtherActivity", "method:onNewIntent")
        MonitorTime.start()
        super.onNewIntent(intent)
        // Finishing before relaunching replaces this instance instead of stacking a second copy on
        // top of it.
        finish()
        startActivity(intent)
        MonitorTime.end("com/sellatia/cpa/ui/my/studycalender/StudyCalenderOtherActivity", "method:onNewIntent")
    }

    companion object {
        fun newIntent(context: Context, userId: Long) {
            val intent = Intent(context, StudyCalenderOtherActivity::class.java)
            intent.putExtra("userId", userId)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }
}
