/*
 * Opens an analysis screen for note topics using the data carried by the Intent that started it.
 * The companion functions put a MockResultBean under "data" and, optionally, a TopicAnalysis under
 * "currentData", then start the activity. initTopicListData reads the same two keys back and
 * passes them to the inherited setTopicList and setCurrentTopic, so the key strings on both sides
 * must stay identical.
 */
package com.sellatia.cpa.ui.note

import android.content.Context
import android.content.Intent
import android.util.Log
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.analysis.AnalysisActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class NoteAnalysisActivity : AnalysisActivity() {

    /**
     * Stays null when no "data" extra was sent; the topic list is then not set.
     */
    var data: MockResultBean? = null


    override fun initTopicListData() {
        LogSaveManager.getInstance().record(Log.INFO, "/NoteAnalysisActivity", "method:initTopicListData")
        MonitorTime.start()
        data = (intent.getSerializableExtra("data") as MockResultBean?)
        data?.let { setTopicList(it.otopicInfo,it.stopicInfo) }
        // Only the three-argument newIntent adds this extra, so after the two-argument launch it
        // is null and no current topic is chosen.
        val currentData = (intent.getSerializableExtra("currentData") as TopicAnalysis?)
        if(currentData != null){
            setCurrentTopic(currentData)
        }
        MonitorTime.end("com/sellatia/cpa/ui/note/NoteAnalysisActivity", "method:initTopicListData")
    }

    companion object{

        /**
         * Returns nothing: the intent is built and started here rather than handed back to the
         * caller.
         */
        fun newIntent(context: Context, data: MockResultBean) {
            val intent = Intent(context, NoteAnalysisActivity::class.java)
            intent.putExtra("data",data)
            context.startActivity(intent)
        }

        fun newIntent(context: Context, data: MockResultBean,currentData:TopicAnalysis) {
            val intent = Intent(context, NoteAnalysisActivity::class.java)
            intent.putExtra("data",data)
            intent.putExtra("currentData",currentData)
            context.startActivity(intent)
        }

    }


}
