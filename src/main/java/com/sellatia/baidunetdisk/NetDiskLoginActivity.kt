/*
 * Shows a login screen whose button asks BaiduNetDiskManager to request auth info, and listens for
 * the manager's events. The result defaults to RESULT_CANCELED and turns to RESULT_OK only when an
 * auth_success event arrives. The listener is registered in onCreate and removed in onDestroy.
 */
package com.sellatia.baidunetdisk

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.baidunetdisk.model.EventListener
import kotlinx.android.synthetic.main.activity_net_disk_login.*

class NetDiskLoginActivity : AppCompatActivity(), EventListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_disk_login)
        initImmersionBar()
        iv_back.setOnClickListener { onBackPressed() }
        ll_login.setOnClickListener { BaiduNetDiskManager.getInstance().requestAuthInfo() }
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        // Set first so that leaving with back reports cancellation.
        setResult(Activity.RESULT_CANCELED)
    }

    fun initImmersionBar() {
        ImmersionBar.with(this)
            .reset()
            .navigationBarColor(R.color.white) //设置底部虚拟导航栏的颜色
            .statusBarColor(R.color.white) //设置状态栏的颜色
            .statusBarDarkFont(true) //修改状态栏的字体深色或者白色
            .fitsSystemWindows(true) //解决布局与状态栏重叠的问题
            .fullScreen(false)
            .autoDarkModeEnable(true) //自动状态栏和导航栏字体颜色(如果设置了相应的颜色)
            .init() //必须调用方可应用以上所配置的参数
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the manager stops delivering events to a destroyed activity.
        BaiduNetDiskManager.getInstance().unregisterEventListener(this)
    }

    override fun onBaiduEvent(code: String?, value: Any?) {
        // Every event code except auth_success is ignored.
        when (code) {
            "auth_success" -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
