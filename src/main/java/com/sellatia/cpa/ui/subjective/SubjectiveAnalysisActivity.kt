/*
 * Opens the shared analysis screen for a single subjective question. Both newIntent variants put
 * an STopicAnalysis under the "data" extra. One fetches it by record id through
 * DataManager.findResolveModelById while a loading dialog shows. The other takes the first
 * question of the first group in a MockResultBean. initTopicListData then wraps that single
 * analysis in the nested list shape that AnalysisActivity.setTopicList takes.
 */
package com.sellatia.cpa.ui.subjective

import android.content.Context
import android.content.Intent

import android.util.Log
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.ui.analysis.AnalysisActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class SubjectiveAnalysisActivity : AnalysisActivity() {
    /**
     * Holds the analysis read in initTopicListData; it stays null before that call and when the
     * extra is absent.
     */
    var data : STopicAnalysis? = null
    override fun initTopicListData() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveAnalysisActivity","method:initTopicListData")
        MonitorTime.start()
        val analysis = intent.getSerializableExtra("data") as STopicAnalysis?
        data = analysis
        // Without the extra, setTopicList is never called.
        if (analysis != null){
            // Builds one STopicInfoList holding one STopicAnalysis, so the topic list has exactly
            // one entry.
            var topicList = ArrayList<MockResultBean.STopicInfoList>()
            var stopicInfo = ArrayList<STopicAnalysis>()
            var stopicInfoList = MockResultBean.STopicInfoList()
            stopicInfo.add(analysis)
            stopicInfoList.stopicInfo = stopicInfo
            topicList.add(stopicInfoList)

            setTopicList(null, topicList)
        }
        MonitorTime.end("com/sellatia/cpa/ui/subjective/SubjectiveAnalysisActivity","method:initTopicListData")
    }

    companion object{

        fun newIntent(context: Context, recordId: Int) {
            // The loading dialog and error toast appear only when the context is a BaseActivity;
            // any other context still gets the request and the launch, with no feedback shown.
            var baseActivity : BaseActivity? = null
            if (context is BaseActivity){
                baseActivity = context
                baseActivity.showLoadingDialog()
            }
            DataManager.getInstance().findResolveModelById(recordId).subscribe(object : DataHelper.OnResultListener<STopicAnalysis> {
                override fun onFail(code: Int?, message: String?) {
                    if (baseActivity != null){
                        baseActivity.showToast(message)
                        baseActivity.dismissLoadingDialog()
                    }
                }

                override fun onSuccess(response: BaseResponse<STopicAnalysis>) {
                    // The dialog is dismissed before the new screen starts, so it closes on both
                    // the success and failure paths.
                    if (baseActivity != null) baseActivity.dismissLoadingDialog()
                    val intent = Intent(context, SubjectiveAnalysisActivity::class.java)
                    intent.putExtra("data", response.data)
                    context.startActivity(intent)
                }

            })
        }


        fun newIntent(context: Context, data: MockResultBean) {
            val intent = Intent(context, SubjectiveAnalysisActivity::class.java)
            // This requires at least one group holding at least one question; only that first
            // question is shown.
            intent.putExtra("data", data.stopicInfo[0].stopicInfo[0])
            context.startActivity(intent)
        }
    }
}
