/*
 * Shows the name of a study package that was just activated and offers one step onward into it.
 * newIntent stores the ActivePackageSuccessBean under the "data" extra, and initView reads it back
 * with the same key. Tapping tv_next opens StudyPackageActivity with the bean's id and closes this
 * screen.
 */
package com.sellatia.cpa.ui.study.active

import android.content.Context
import android.content.Intent

import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.study.ActivePackageSuccessBean
import com.sellatia.cpa.ui.study.StudyPackageActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_active_study_package_success.*

class ActiveStudyPackageSuccessActivity : BaseActivity() {

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/ActiveStudyPackageSuccessActivity","method:layoutId")
        MonitorTime.start()
        return R.layout.activity_active_study_package_success
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/ActiveStudyPackageSuccessActivity","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/study/active/ActiveStudyPackageSuccessActivity","method:loadData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/ActiveStudyPackageSuccessActivity","method:initView")
        MonitorTime.start()
        // If the extra is missing, the name stays unset and tv_next gets no listener, so tapping
        // it does nothing.
        var data = intent.getSerializableExtra("data") as ActivePackageSuccessBean?
        if (data != null){
            // The name is wrapped in book-title brackets, so a name of Audit is shown as 《Audit》.
            tv_package_name.text = "《${data.name}》"
            tv_next.setOnClickListener {
                StudyPackageActivity.newIntent(this@ActiveStudyPackageSuccessActivity, data.id, null, null)
                finish()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/active/ActiveStudyPackageSuccessActivity","method:initView")
    }

    companion object {

        /**
         * initView reads the bean back with getSerializableExtra, so it must be passed here under
         * the same "data" key.
         */
        fun newIntent(context: Context, data: ActivePackageSuccessBean){
            val intent = Intent(context, ActiveStudyPackageSuccessActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
