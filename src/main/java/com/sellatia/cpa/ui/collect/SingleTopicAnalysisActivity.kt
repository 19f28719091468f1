/*
 * Opens an analysis screen for one topic passed in the launching intent, reusing the shared
 * analysis list from AnalysisActivity. newIntent puts the topic under the "topic" extra and starts
 * the activity. initTopicListData then reads it back, wraps it in a one-element group of the
 * matching kind and hands that group to setTopicList.
 */
package com.sellatia.cpa.ui.collect

import android.content.Context
import android.content.Intent
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.analysis.AnalysisActivity

class SingleTopicAnalysisActivity : AnalysisActivity() {

    var data: TopicAnalysis? = null

    companion object {
        /**
         * Starts the activity itself rather than returning the Intent, so callers get no Intent to
         * add flags or extras to.
         */
        fun newIntent(context: Context, data: TopicAnalysis) {
            val intent = Intent(context, SingleTopicAnalysisActivity::class.java)
            // putExtra takes it as Serializable, and initTopicListData reads
            // the extra back under the same "topic" key.
            intent.putExtra("topic", data)
            context.startActivity(intent)
        }
    }


    override fun initTopicListData() {
        // A missing extra yields null, in which case nothing below runs and setTopicList is never
        // called.
        data = intent.getSerializableExtra("topic") as TopicAnalysis?
        // Wrap the single topic in a one-element group so the shared analysis list can show it
        data?.let {
            // Any TopicAnalysis that is neither OTopicAnalysis nor STopicAnalysis matches no
            // branch and leaves the list unset.
            when (it) {
                is OTopicAnalysis -> {
                    val oTopicInfoList = ArrayList<MockResultBean.OTopicInfoList>()
                    val oTopicBeans = ArrayList<OTopicAnalysis>()
                    val oTopicInfo = MockResultBean.OTopicInfoList()
                    oTopicBeans.add(it)
                    oTopicInfo.otopicInfo = oTopicBeans
                    oTopicInfoList.add(oTopicInfo)
                    // The objective group goes in the first argument and the subjective slot is
                    // null, mirroring the call in the other branch.
                    setTopicList(oTopicInfoList, null)
                }
                is STopicAnalysis -> {
                    val stopicInfoList = ArrayList<MockResultBean.STopicInfoList>()
                    val sTopicBeans = ArrayList<STopicAnalysis>()
                    val sTopicInfo = MockResultBean.STopicInfoList()
                    sTopicBeans.add(it)
                    sTopicInfo.stopicInfo = sTopicBeans
                    stopicInfoList.add(sTopicInfo)
                    setTopicList(null, stopicInfoList)
                }
            }
        }
    }

}
