/*
 * Fills AnalysisActivity's topic list from a MockResultBean that is handed over through a
 * companion field rather than through the Intent. An optional TopicAnalysis extra chooses which
 * topic is shown first.
 */
package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.analysis.AnalysisActivity

class MockAnalysisActivity : AnalysisActivity() {
    var data: MockResultBean? = null

    /**
     * Reads the shared companion bean. If newIntent never set it, the topic list is not filled.
     */
    override fun initTopicListData() {
        data = mMockResultBean
        data?.apply {
            setTopicList(otopicInfo, stopicInfo)
        }
        // The first newIntent overload puts no "currentData" extra, so in that case no current
        // topic is set.
        intent.getSerializableExtra("currentData")?.apply {
            setCurrentTopic(this as TopicAnalysis)
        }
    }

    companion object {
        /**
         * Shared static holder. Each newIntent call overwrites it, so the most recent caller's
         * bean is the one every later initTopicListData sees.
         */
        var mMockResultBean: MockResultBean? = null

        fun newIntent(context: Context, data: MockResultBean) {
            val intent = Intent(context, MockAnalysisActivity::class.java)
            mMockResultBean = data
            context.startActivity(intent)
        }

        fun newIntent(context: Context, data: MockResultBean, currentData: TopicAnalysis) {
            val intent = Intent(context, MockAnalysisActivity::class.java)
            mMockResultBean = data
            intent.putExtra("currentData", currentData)
            context.startActivity(intent)
        }
    }

    // Does not call super, so no instance state is saved.
    override fun onSaveInstanceState(outState: Bundle) {

    }
}
