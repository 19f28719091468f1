package com.sellatia.cpa.ui.my

import android.content.DialogInterface
import android.util.Log
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.UpdateBean
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.ui.feedback.FeedBackActivity
import com.sellatia.cpa.ui.notice.NoticeActivity
import com.sellatia.cpa.util.APKVersionCodeUtils
import com.sellatia.cpa.util.dialog.UpdateDialog
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_my.*

class MyActivity : BaseActivity() {
    // Timing starts here but no end is recorded, because the method returns first.
    override fun layoutId(): Int {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_my
    }

    override fun initImmersionBar() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:initImmersionBar")
        MonitorTime.start()
       ImmersionBar.with(this)
           .titleBar(cl_top)
           .statusBarDarkFont(true)
           .autoDarkModeEnable(true)
           .init()
        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity", "method:initImmersionBar")
    }

    override fun initView() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:initView")
        MonitorTime.start()
        miv_userinfo.setOnClickListener {
            intentTo(UserInfoActivity::class.java)
        }
        miv_account.setOnClickListener {
            intentTo(AccountActivity::class.java)
        }
        miv_setting.setOnClickListener {
            intentTo(GlobalSettingsActivity::class.java)
        }
        miv_feedback.setOnClickListener {
            intentTo(FeedBackActivity::class.java)
        }
        ll_version.setOnClickListener {
            checkUpdate()
        }
        iv_notice.setOnClickListener {
            intentTo(NoticeActivity::class.java)
        }
        miv_about.setOnClickListener {
            intentTo(AboutUsActivity::class.java)
        }

        // Shows the version name, while the update checks compare the numeric version code.
        tv_version.text = APKVersionCodeUtils.getVerName(this)

        // Runs on every initView, so the dot reflects the server state each time the screen is
        // built.
        checkNewVersion()
        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity","method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:loadData")
        MonitorTime.start()
        DataManager.getInstance().userInfo.subscribe(object : DataHelper.OnResultListener<UserInfoBean> {
            override fun onFail(code: Int?, message: String?) {
                // failure is ignored here
            }

            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
               // The bean is stored in the app model before it is drawn, so other screens read the
               // same user data this screen shows.
               appModel.saveUserInfo(response.data)
                setUserInfoData(response.data)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity", "method:loadData")
    }

    private fun checkNewVersion() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:checkNewVersion")
        MonitorTime.start()
        DataManager.getInstance().latestVersion().subscribe(object : DataHelper.OnResultListener<UpdateBean> {

            override fun onSuccess(response: BaseResponse<UpdateBean>) {
               // A missing body or missing upgradeVersionCode counts as 0, so the new-version dot
               // is then hidden rather than the check failing.
               if ((response.data?.upgradeVersionCode ?: 0) > APKVersionCodeUtils.getVersionCode(this@MyActivity)){
                   // The dot shows only when the server's code is strictly greater than the
                   // installed one; an equal code hides it.
                   iv_new.visibility = View.VISIBLE
               } else {
                   iv_new.visibility = View.GONE
               }
            }

            override fun onFail(code: Int?, message: String?) {
                // A failed background check on screen open still toasts the server message, unlike
                // loadData, which stays silent.
                showToast(message)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity", "method:checkNewVersion")
    }

    private fun checkUpdate() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:checkUpdate")
        MonitorTime.start()
        DataManager.getInstance().latestVersion().subscribe(object : DataHelper.OnResultListener<UpdateBean> {

            override fun onSuccess(response: BaseResponse<UpdateBean>) {
                // Same comparison as checkNewVersion, so the dot and this tap always agree about
                // whether an update exists.
                if ((response.data?.upgradeVersionCode ?: 0) > APKVersionCodeUtils.getVersionCode(this@MyActivity)){
                    // Reached only when upgradeVersionCode is non-null and positive, so
                    // response.data is known to be non-null here.
                    showUpdateDialog(response.data)
                } else {
                    // A failed or empty response falls through to this toast, so "latest version"
                    // is also shown when the server sends no data.
                    showToast(getString(R.string.str_this_is_the_latest_version))
                }
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity", "method:checkUpdate")
    }

    private fun showUpdateDialog(bean: UpdateBean) {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:showUpdateDialog")
        MonitorTime.start()
        // The dismiss listener is empty; closing the dialog leaves the new-version dot as it was.
        val update = UpdateDialog(bean, DialogInterface.OnDismissListener {
            // nothing to do on dismiss
        })
        update.show(supportFragmentManager, "UpdateDialog")
        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity", "method:showUpdateDialog")
    }

    private fun getNoticeNewsCount() {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:getNoticeNewsCount")
        MonitorTime.start()
        DataManager.getInstance().unreadNum().subscribe(object : DataHelper.OnResultListener<Int> {

            override fun onSuccess(response: BaseResponse<Int>) {
                // A null count is treated as 0 and hides the badge.
                if ((response.data ?: 0) != 0){
                    tv_notice_news.visibility = View.VISIBLE
                    // Counts above 99 are capped as "99+" so the badge keeps a fixed width; 100
                    // shows "99+", 99 shows "99".
                    if (response.data!! > 99) {
                        tv_notice_news.text = "99+"
                    } else {
                        tv_notice_news.text = "" + response.data
                    }
                } else {
                    tv_notice_news.visibility = View.GONE
                }
            }

            override fun onFail(code: Int?, message: String?) {
               // On failure the badge is hidden rather than left showing an old count.
               tv_notice_news.visibility = View.GONE
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity", "method:getNoticeNewsCount")
    }

    private fun setUserInfoData(data: UserInfoBean) {
        LogSaveManager.getInstance()
            .record(Log.INFO,"/MyActivity", "method:setUserInfoData")
        MonitorTime.start()
        uav_my.setUserLogoUrl(data.avatar)
        tv_user.text = data.userName

        MonitorTime.end("com/sellatia/cpa/ui/my/MyActivity", "method:setUserInfoData")
    }
}
