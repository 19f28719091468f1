package com.sellatia.cpa.ui.my

import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_my_setting.*

class SettingActivity : BaseActivity(){
    override fun layoutId(): Int {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/SettingActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_my_setting
    }

    override fun initView() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/SettingActivity", "method:initView")
        MonitorTime.start()
        // The title is set before the listeners so the header text shows even if later setup
        // fails.
        setTitleText("设置")

        uiv_safe.setOnClickListener{
            // Each entry opens its screen only when checkLogin() returns true; otherwise the tap
            // does nothing here.
            if (checkLogin()){
                intentTo(AccountActivity::class.java)
            }
        }
        uiv_setting.setOnClickListener {
            if (checkLogin()){
                intentTo(GlobalSettingsActivity::class.java)
            }
        }
        uiv_userinfo.setOnClickListener {
            if (checkLogin()){
                intentTo(UserInfoActivity::class.java)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/SettingActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/SettingActivity", "method:loadData")
        MonitorTime.start()
        // Nothing is loaded; the start/end pair only records timing for this hook.
        MonitorTime.end("com/sellatia/cpa/ui/my/SettingActivity", "method:loadData")
    }
}
