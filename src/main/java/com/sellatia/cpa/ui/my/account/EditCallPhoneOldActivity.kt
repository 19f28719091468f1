/*
 * Shows the user's current contact phone number and opens EditCallPhoneNewActivity so it can be
 * changed. The number is read through appModel.userInfo?.vipInfo?.telephone, so the label gets
 * null text when the user info or the vip info is missing.
 */
package com.sellatia.cpa.ui.my.account

import android.util.Log
import android.view.View
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class EditCallPhoneOldActivity : BaseActivity() {

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneOldActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_edit_call_phone_old
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneOldActivity", "method:initView")
        MonitorTime.start()
        val title = getString(R.string.str_call_phone)
        setTitleText(title)
        val phone = findViewById<TextView>(R.id.tv_phone)
        phone.text = appModel.userInfo?.vipInfo?.telephone
        findViewById<TextView>(R.id.tv_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This screen finishes after starting the next one, so going back from the
                // new-number screen skips it.
                intentTo(EditCallPhoneNewActivity::class.java)
                finish()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneOldActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/EditCallPhoneOldActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/account/EditCallPhoneOldActivity", "method:loadData")
    }
}
