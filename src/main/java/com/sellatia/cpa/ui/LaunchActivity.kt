/*
 * Splash screen that waits two seconds, asks for privacy consent if it has not been given yet,
 * then routes onward. initView starts a Sophix patch query, quits at once when the activity was
 * only brought to the front, and posts the delayed check on the logo view. goNextPage opens
 * WelcomeActivity when MyApplication.context.isInit() is false; otherwise it picks ComfortActivity
 * from 22:00 through 02:59 and MainActivity at other hours. It then finishes the splash.
 */
package com.sellatia.cpa.ui

import android.content.Intent

import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.Initialize
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.ui.home.launch.ComfortActivity
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.dialog.PrivacyDialog
import com.taobao.sophix.SophixManager
import kotlinx.android.synthetic.main.activity_launch.*

import java.util.Calendar

class LaunchActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_launch

    override fun loadData() {

    }

    override fun getShowFloating(): Boolean {
        return false
    }

    /**
     * Left empty without calling super, so the back key does nothing while the splash is showing.
     */
    override fun onBackPressed() {

    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.white)
            .statusBarColor(R.color.bg_white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .init()
    }

    override fun initView() {
        // 检测热修复更新
        SophixManager.getInstance().queryAndLoadNewPatch()
        // A launch carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT resumes an existing task, so the splash
        // closes instead of running the flow again.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        iv_logo.postDelayed({
            val guideShow = SPUtils.getInstance().isGuideShow(SPUtils.GUIDE_MAIN_PRIVACY)
            if (guideShow) {
                goNextPage()
            } else{
                // The 2000 ms delay means the activity may already be destroyed, and a dialog must
                // not be attached then.
                if (!isDestroyed) {
                    val dialog = PrivacyDialog(object : PrivacyDialog.AgreePrivacyListener {
                        override fun onAgree() {
                            // Initialize.start runs only after the user agrees, and before
                            // navigation.
                            Initialize.start(MyApplication.context)
                            goNextPage()
                        }

                        override fun disagree() {

                        }
                    })
                    // The tag lookup keeps a second dialog from being added if one is already
                    // attached. commitAllowingStateLoss lets the commit go through even after
                    // state has been saved.
                    if (supportFragmentManager.findFragmentByTag("showPrivacyDialog") == null)
                        supportFragmentManager.beginTransaction()
                            .add(dialog, "showPrivacyDialog")
                            .commitAllowingStateLoss()
                }
            }
        }, 2000)
    }

    private fun goNextPage() {
        if (MyApplication.context.isInit()) {
            val date = Calendar.getInstance()
            val hourOfDay = date.get(Calendar.HOUR_OF_DAY)
            showLog("  date.get(Calendar.HOUR_OF_DAY) = ${date.get(Calendar.HOUR_OF_DAY)}")
            // The window wraps past midnight, so two comparisons are needed. Hours 23 and 1 pass,
            // while hours 3 and 21 fall through to MainActivity.
            if (hourOfDay >= 22 || hourOfDay < 3) {
                intentTo(ComfortActivity::class.java)
            } else {
                intentTo(MainActivity::class.java)
            }
            finish()
        } else {
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }

    }


}
