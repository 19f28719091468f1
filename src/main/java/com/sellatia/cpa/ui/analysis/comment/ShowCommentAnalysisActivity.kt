/*
 * Reuses the analysis screen to show a finished mock result and open its comments.
 * initTopicListData reads the two serializable extras written by newIntent. The result's two
 * topic-info fields fill the topic list, and the request topic is passed to showComment. Each step
 * is skipped when its extra is missing.
 */
package com.sellatia.cpa.ui.analysis.comment

import android.content.Context
import android.content.Intent

import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.ui.analysis.AnalysisActivity

class ShowCommentAnalysisActivity : AnalysisActivity() {

    var data: MockResultBean? = null

    override fun initTopicListData() {
        data = intent.getSerializableExtra("data") as MockResultBean?
        if (data != null) {
            setTopicList(data!!.otopicInfo, data!!.stopicInfo)
        }

        // The key must match the one newIntent writes.
        val topicBean = intent.getSerializableExtra("mRequestTopicBean") as RequestTopicBean?
        if (topicBean != null)
            showComment(topicBean)
    }

    companion object {
        fun newIntent(context: Context, data: MockResultBean, mRequestTopicBean: RequestTopicBean) {
            val intent = Intent(context, ShowCommentAnalysisActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("mRequestTopicBean", mRequestTopicBean)
            context.startActivity(intent)
        }
    }
}
