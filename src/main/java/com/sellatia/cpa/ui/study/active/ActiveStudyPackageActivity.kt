/*
 * Lets the user type an activation code and submit it through DataManager.packageActive, rejecting
 * empty input with a toast before any request is made. On success the returned
 * ActivePackageSuccessBean is handed to ActiveStudyPackageSuccessActivity through newIntent, and
 * this screen finishes. On failure the server message is shown as a toast and the user stays here
 * to retry.
 */
package com.sellatia.cpa.ui.study.active

import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.ActivePackageSuccessBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_active_study_package.*

class ActiveStudyPackageActivity : BaseActivity() {

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/ActiveStudyPackageActivity","method:layoutId")
        MonitorTime.start()
        return R.layout.activity_active_study_package
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/ActiveStudyPackageActivity","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/study/active/ActiveStudyPackageActivity","method:loadData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/ActiveStudyPackageActivity","method:initView")
        MonitorTime.start()
        // Submission happens only when tv_active is tapped; loadData sends nothing on its own.
        tv_active.setOnClickListener {
            doCommit()
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/active/ActiveStudyPackageActivity","method:initView")
    }

    private fun doCommit() {
        LogSaveManager.getInstance().record(Log.INFO,"/ActiveStudyPackageActivity","method:doCommit")
        MonitorTime.start()
        var message = et_input.text.toString()
        // Empty input ends here, with a toast and no network call.
        if (StringUtils.isEmpty(message)){
            showToast("请输入激活码")
        }else{
            DataManager.getInstance().packageActive(message).subscribe(object : DataHelper.OnResultListener<ActivePackageSuccessBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<ActivePackageSuccessBean>) {
                    // The success screen starts before finish(), so the bean travels in that
                    // screen's Intent and this activity leaves the back stack.
                    ActiveStudyPackageSuccessActivity.newIntent(this@ActiveStudyPackageActivity, response.data)
                    finish()
                }
            })
        }
        // This line runs right after subscribing, so the recorded time covers only sending the
        // request, not waiting for its result.
        MonitorTime.end("com/sellatia/cpa/ui/study/active/ActiveStudyPackageActivity","method:doCommit")
    }
}
