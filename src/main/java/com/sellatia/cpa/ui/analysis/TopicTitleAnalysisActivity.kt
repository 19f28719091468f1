/*
 * Shows the resolve text of a TopicAnalysis passed under the TOPIC extra; newIntent starts the
 * activity itself and does not return an Intent.
 */
package com.sellatia.cpa.ui.analysis

import android.content.Context
import android.content.Intent
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.widget.ShowTopicView

class TopicTitleAnalysisActivity : BaseActivity() {

    override fun initView() {
        val topicAnalysis: TopicAnalysis? =
            intent.getSerializableExtra(TopicAnalysisFragment.TOPIC) as TopicAnalysis?
        setTitleText(R.string.str_topic_analysis)
        if (topicAnalysis != null) {
            // If the extra is absent, the topic view keeps its default content.
            findViewById<ShowTopicView>(R.id.stv_des).setTopicContent(topicAnalysis?.resolve)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_topic_title_analysis
    }

    override fun loadData() {

    }

    companion object {
        fun newIntent(context: Context,topic:TopicAnalysis){
            // The topic goes in as a Serializable, matching getSerializableExtra in initView.
            context?.startActivity(Intent(context, TopicTitleAnalysisActivity::class.java).apply {
                putExtra(TopicAnalysisFragment.TOPIC, topic)
            })
        }
    }

}
