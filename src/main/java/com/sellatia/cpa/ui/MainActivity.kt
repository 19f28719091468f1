/*
 * Hosts the four bottom tabs and runs a start-up chain of version, permission and popup checks.
 * initView builds the tab bar and the floating view, selects tab 0 and queues the notification
 * prompt. loadData then fetches popups and chat-group status, and, when the user is logged in,
 * user info, global settings and badges. Each dialog is queued on a RunHelper under a priority,
 * and each stage calls runHelper.next with that priority, either at once or from its dialog's
 * dismiss listener. refreshBottomSelect creates each tab fragment on first use and shows only the
 * chosen one.
 */
package com.sellatia.cpa.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.event.ChangeHomeCourseTabEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.GlobalSettingBean
import com.sellatia.cpa.mvp.bean.HomePagePopupsBean
import com.sellatia.cpa.mvp.bean.UpdateBean
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.bean.calendar.GetHonorBean
import com.sellatia.cpa.ui.course.play.CoursePlayManager
import com.sellatia.cpa.ui.home.HomeCourseFragment
import com.sellatia.cpa.ui.home.HomeMyFragment
import com.sellatia.cpa.ui.home.HomeTopicFragment
import com.sellatia.cpa.ui.my.vip.AppraiseTeacherActivity
import com.sellatia.cpa.ui.my.vip.VipClassDialog
import com.sellatia.cpa.ui.study.ConfigurationLabelActivity
import com.sellatia.cpa.ui.study.HomeStudyFragment
import com.sellatia.cpa.util.APKVersionCodeUtils
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.RunHelper
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.dialog.BaseDialogFragment
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.GetHonorDialog
import com.sellatia.cpa.util.dialog.MockAnalysisDialog
import com.sellatia.cpa.util.dialog.PrayForDialog
import com.sellatia.cpa.util.dialog.UpdateDialog
import com.sellatia.cpa.widget.quecknote.GXYFloatingView
import com.sellatia.widget.flowplay.FloatingView

import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

class MainActivity: BaseActivity() {
    companion object{
        /**
         * Values of the "type" intent extra read in onNewIntent.
         */
        const val TYPE_STUDY = "type_study"
        const val TYPE_TOPIC = "type_topic"
        /**
         * initView sets this to true; as a companion member it is shared by every instance, and
         * nothing here sets it back to false.
         */
        var isOpen = false
    }

    /**
     * Selected tab, 0 to 3 as mapped in refreshBottomSelect; it starts at 0, the tab initView
     * selects.
     */
    var currentIndex: Int = 0

    /**
     * Created once by initAddQunFloatingView; it stays null until then, which is why every use
     * checks it.
     */
    var floatingView: GXYFloatingView? = null

    var fragmentCourse: HomeCourseFragment? = null
    var fragmentMy: HomeMyFragment? = null
    var fragmentStudy: HomeStudyFragment? = null
    var fragmentTopic: HomeTopicFragment? = null

    /**
     * Created first in initView, because every queued dialog stage and every next call go through
     * it.
     */
    var runHelper: RunHelper? = null

    var selectExamType: ExamTypeBean? = null

    /**
     * Gate for showing the floating view again; starts true and is cleared only by
     * isNotVipUserInChatGroup when the server answers 1 or the user is VIP.
     */
    var showAddQunFloatingView = true

    // 监听当前首页课程的标签切换
    var tabEvent: ChangeHomeCourseTabEvent =
        ChangeHomeCourseTabEvent.TAB_ALL

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Order matters: runHelper must exist before checkUpdate and the queued stages use it, and the
     * floating view must exist before refreshBottomSelect(0) tries to show it.
     */
    override fun initView() {
        runHelper = RunHelper()
        isOpen = true

        initTabLayout()
        checkUpdate()
        // The notification prompt is not run here; it is queued under PRIORITY_5 and runs when the
        // helper reaches it.
        runHelper?.add(RunHelper.PRIORITY_5, Runnable { initPermission() })
        // The returned Boolean is ignored; this call only triggers the request when needed.
        checkPermission()
        initBottomLayout()
        initGuideView()
        initAddQunFloatingView()
        refreshBottomSelect(0)
    }

    /**
     * Returns true only when both location permissions are already granted; otherwise it asks for
     * both with request code 0 and returns false, without waiting for the user's answer.
     */
    fun checkPermission(): Boolean {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(this,
                getString(R.string.str_permission_request), 0, *perms)
            return false
        }
        return true
    }

    private fun initAddQunFloatingView() {
        // The guard keeps a second call from creating and showing a second floating view.
        if (floatingView == null) {
            floatingView = GXYFloatingView(this)
            floatingView?.setImageRes(R.mipmap.ic_home_add_qun_floating)
            floatingView?.showFloat()
            floatingView?.setOnClickListener {
                // Clicks do nothing until checkLogin passes.
                if (checkLogin()) {
                    goWeiXinQun()
                }
            }
        }
    }

    fun goWeiXinQun() {
        // A false result from goWeiXinAddQun means it could not launch, so a retry toast is shown.
        if (!AppUtils.goWeiXinAddQun(this, 0)) {
            showToast("启动微信失败，请检查后重试")
        }
    }

    private fun initBottomLayout() {
        // Tab indices: 0 study, 1 course, 2 topic, 3 mine, matching the cases in
        // refreshBottomSelect.
        findViewById<LinearLayout>(R.id.ll_topic).setOnClickListener {
            refreshBottomSelect(2)
        }

        findViewById<LinearLayout>(R.id.ll_study).setOnClickListener {
            // refreshBottomSelect(0) shows the view again after switchTo has hidden it, so this
            // earlier call is not what keeps it visible.
            showAddQunFloatingView()
            refreshBottomSelect(0)
        }

        findViewById<LinearLayout>(R.id.ll_course).setOnClickListener {
            refreshBottomSelect(1)
        }

        findViewById<LinearLayout>(R.id.ll_mine).setOnClickListener {
            refreshBottomSelect(3)
        }

    }

    private fun initTabLayout() {

    }

    private fun initGuideView() {

        // No guide is shown, so PRIORITY_2 is released straight away.
        runHelper?.next(RunHelper.PRIORITY_2)

    }

    /**
     * Only hides the view; the showAddQunFloatingView flag is left as it is.
     */
    fun hideAddQunFloatingView() {
        if (floatingView != null) {
            floatingView?.visibility = View.GONE
        }
    }

    fun showAddQunFloatingView() {
        // Needs both the flag and a created view; a false flag keeps the view hidden on the study
        // tab too.
        if (showAddQunFloatingView) {
            if (floatingView != null) {
                floatingView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs as the PRIORITY_5 task; every path ends by calling next(PRIORITY_5), either at once or
     * when the dialog is dismissed.
     */
    private fun initPermission() {
        val notification = NotificationManagerCompat.from(this)
        // The prompt appears only when notifications are off and its guide key has not been
        // recorded yet.
        if (!notification.areNotificationsEnabled() && !SPUtils.getInstance().isGuideShow("dialog_notice_permission")) {
            val dialog = CommonConfirmDialog.getBuilder()
                .setInfo("请在“设置”中打开通知权限")
                .setLeftButtonText("取消")
                .setRightButtonText("去设置")
                .setRightButtonOnClick(View.OnClickListener { v: View? ->
                    val intent = Intent()
                    // Branches are tested top-down, so for API 20 the checks for 26 and 21 fail,
                    // the check for exactly 19 fails, and the API 15 branch builds the intent.
                    when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            // From API 26 the package is passed in the platform's APP_PACKAGE
                            // extra.
                            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        }
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                            //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            // For API 21 to 25 the package name and uid are passed as plain
                            // extras.
                            intent.putExtra("app_package", packageName)
                            intent.putExtra("app_uid", applicationInfo.uid)
                        }
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT -> {
                            //这种方案适用于 API 19, 即5.0之前可以用
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.data = Uri.parse("package:$packageName")
                        }
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 -> {
                            //这种方案适用于 API15——18，即4.0——4.3 之间的版本可以使用
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", packageName, null)
                        }
                        else -> {

                        }
                    }
                    // Below API 15 no branch sets an action, so an empty intent is started.
                    startActivity(intent)
                })
                .build()

            // The key is recorded on dismiss whichever button was pressed, so the prompt is shown
            // at most once, and the queue moves on only after the dialog closes.
            dialog.setOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                override fun onDismiss() {
                    runHelper?.next(RunHelper.PRIORITY_5)
                    SPUtils.getInstance().setGuideShow("dialog_notice_permission", true)
                }
            })

            dialog.show(supportFragmentManager, "notification_dialog")
        } else {
            // Notifications are already on or the prompt was already shown, so the stage ends at
            // once.
            runHelper?.next(RunHelper.PRIORITY_5)
        }
    }

    /**
     * White bars with dark status icons; tabs 1 to 3 reapply this when they are selected.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.white)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .init()
    }

    /**
     * Example: on the first tap on tab 2 the topic fragment is added, then every created fragment
     * is hidden and the topic one is shown, all in one transaction, so only it ends up visible. An
     * index outside 0 to 3 leaves fragment null and hides them all.
     */
    private fun refreshBottomSelect(index: Int) {
        currentIndex = index
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        var fragment: Fragment? = null
        when (index) {
            0 -> {
                if (fragmentStudy == null) {
                    fragmentStudy = HomeStudyFragment()
                    transaction.add(R.id.fl_main_fragment, fragmentStudy as HomeStudyFragment)
                }
                fragment = fragmentStudy
                switchTo(findViewById(R.id.lav_study), findViewById(R.id.tv_study))
                // This must come after switchTo, which always hides the floating view; the study
                // tab is the only one that shows it again.
                showAddQunFloatingView()

                // 切换背景颜色
                ImmersionBar.with(this)
                    .navigationBarColor(R.color.white)
                    .statusBarColor(R.color.bg_gray)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .autoDarkModeEnable(true)
                    .init()
            }
            1 -> {
                if (fragmentCourse == null) {
                    fragmentCourse = HomeCourseFragment()
                    transaction.add(R.id.fl_main_fragment, fragmentCourse as HomeCourseFragment)
                }
                fragment = fragmentCourse
                initImmersionBar()
                switchTo(findViewById(R.id.lav_course), findViewById(R.id.tv_course))
            }
            2 -> {
                if (fragmentTopic == null) {
                    fragmentTopic = HomeTopicFragment()
                    transaction.add(R.id.fl_main_fragment, fragmentTopic as HomeTopicFragment)
                }
                fragment = fragmentTopic
                initImmersionBar()
                switchTo(findViewById(R.id.lav_topic), findViewById(R.id.tv_tab_topic))
            }
            3 -> {
                if (fragmentMy == null) {
                    fragmentMy = HomeMyFragment()
                    transaction.add(R.id.fl_main_fragment, fragmentMy as HomeMyFragment)
                }
                fragment = fragmentMy
                initImmersionBar()
                switchTo(findViewById(R.id.lav_mine), findViewById(R.id.tv_mine))
            }
        }

        // A fragment added above in this same transaction is hidden here and then shown again
        // below, which leaves it visible.
        if (fragmentTopic != null) {
            transaction.hide(fragmentTopic as HomeTopicFragment)
        }
        if (fragmentStudy != null) {
            transaction.hide(fragmentStudy as HomeStudyFragment)
        }
        if (fragmentCourse != null) {
            transaction.hide(fragmentCourse as HomeCourseFragment)
        }
        if (fragmentMy != null) {
            transaction.hide(fragmentMy as HomeMyFragment)
        }
        if (fragment != null) {
            transaction.show(fragment)
        }
        // commit only schedules the transaction, so the changes are applied later on the main
        // thread.
        transaction.commit()

        // Tells the fragment for currentIndex that it was selected.
        refreshSelectFragment()
    }

    /**
     * Popups and chat-group status are fetched for every user; user info, settings and badges only
     * when logged in.
     */
    override fun loadData() {
        getHomePagePopups()

        isNotVipUserInChatGroup()

        if (appModel.isLogin) {
            getUserInfo()
            getGlobalSetting()
            getHonorBadges()
        }

        // Tells the current tab that it was selected again.
        refreshSelectFragment()
    }

    // 通用登录成功
    @Subscriber(tag = "login_userinfo_refresh")
    fun loginSuccess(event: UserInfoBean) {
        CoursePlayManager.getInstance().initLastCourse()

        // 初始化悬浮窗口
        if (CoursePlayManager.getInstance().isShowing && getShowFloating()) {
            FloatingView.get().attach(this)
            FloatingView.get().add()
        }
    }

    /**
     * Calls onSelect on the fragment for currentIndex; a fragment that has not been created yet is
     * skipped.
     */
    private fun refreshSelectFragment() {
        when (currentIndex) {
            0 -> fragmentStudy?.onSelect()
            1 -> fragmentCourse?.onSelect()
            2 -> fragmentTopic?.onSelect()
            3 -> fragmentMy?.onSelect()
            else -> {
            }
        }
    }

    private fun isNotVipUserInChatGroup() {
        if (appModel.isLogin) {
            DataManager.getInstance().isNotVipUserInChatGroup().subscribe(object : DataHelper.OnResultListener<Int> {

                override fun onSuccess(response: BaseResponse<Int>) {
                    // The floating view is hidden when the server returns 1, or whenever the
                    // cached model says the user is VIP, even if data is null.
                    if ((response.data != null && response.data == 1) || appModel.isVip) {
                        // 隐藏加群浮窗
                        showAddQunFloatingView = false
                        hideAddQunFloatingView()
                    } else {
                        showAddQunFloatingView = true
                    }
                }

                // On failure the flag keeps its previous value.
                override fun onFail(code: Int?, message: String?) {

                }
            })
        } else {
            // Logged-out users keep the flag true, but this does not make the view visible.
            showAddQunFloatingView = true
        }
    }

    private fun getUserInfo() {
        DataManager.getInstance().userInfo.subscribe(object : DataHelper.OnResultListener<UserInfoBean> {
            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                // 更新用户信息缓存
                appModel.saveUserInfo(response.data)

                // 未设置过个性化标签时进入标签配置页
                if (!SPUtils.getInstance().isGuideShow("set_user_tag")) {
                    intentTo(ConfigurationLabelActivity::class.java)
                }
            }

            override fun onFail(code: Int?, message: String?) {}
        })
    }

    private fun getHonorBadges() {
        DataManager.getInstance().fetchBadge().subscribe(object : DataHelper.OnResultListener<GetHonorBean> {
            override fun onSuccess(response: BaseResponse<GetHonorBean>) {
                // 显示弹窗
                showHonorDialog(response.data)
            }

            override fun onFail(code: Int?, message: String?) {}
        })
    }

    /**
     * Feeds three queue stages, PRIORITY_3 (card popup), PRIORITY_4 (mock analysis) and PRIORITY_6
     * (VIP class). Each stage either queues a dialog that calls next when dismissed or calls next
     * at once, and onFail releases all three.
     */
    private fun getHomePagePopups() {
        DataManager.getInstance().homePagePopups.subscribe(object : DataHelper.OnResultListener<HomePagePopupsBean> {
            override fun onSuccess(response: BaseResponse<HomePagePopupsBean>) {
                val userId = response.data.userId
                val cardCollectDTO = response.data?.frontMockAnalysisDTO
                val evaluation = response.data.teacherEvaluation
                // The teacher evaluation screen opens directly; it is not queued on the helper.
                if (evaluation == 1) {
                    AppraiseTeacherActivity.newIntent(this@MainActivity, userId)
                }

                if (response.data.isCard == 1) {
                    // The shown check and the record on dismiss both use "dialog_home_adv" with
                    // this id, so the two calls must stay in step.
                    val dialogId = 20210812L
                    runHelper?.add(RunHelper.PRIORITY_3) {

                        if (!SPUtils.getInstance().isDialogShow("dialog_home_adv", dialogId)) {
                            val dialog = PrayForDialog {
                                if (checkLogin()) {
                                    // The web page opens and the dialog closes only after
                                    // checkLogin passes; otherwise the dialog stays open.
                                    WebActivity.newIntent(this@MainActivity, "https://h5.studyapp.example/collectCard")
                                    it?.dismiss()
                                }
                            }

                            dialog.show(supportFragmentManager, "dialog_home_adv")
                            dialog.setOnDismissListener {
                                SPUtils.getInstance().setDialogShow("dialog_home_adv", dialogId)
                                runHelper?.next(RunHelper.PRIORITY_3)
                            }
                        } else {
                            runHelper?.next(RunHelper.PRIORITY_3)
                        }
                    }
                } else {
                    runHelper?.next(RunHelper.PRIORITY_3)
                }

                if (cardCollectDTO != null) {
                    runHelper?.add(RunHelper.PRIORITY_4) {
                            // The check and the record are keyed by both the analysis id and
                            // userId, so each user sees a given analysis once.
                            if (!SPUtils.getInstance().isDialogShow("dialog_mock_analysis", cardCollectDTO.id, userId)) {
                                val mockAnalysisDialog = MockAnalysisDialog(cardCollectDTO)
                                mockAnalysisDialog.show(supportFragmentManager, "showMockAnalysisDialog")
                                mockAnalysisDialog.setOnDismissListener {
                                    SPUtils.getInstance().setDialogShow("dialog_mock_analysis", cardCollectDTO.id, userId)

                                    runHelper?.next(RunHelper.PRIORITY_4)
                                }
                            } else {
                                runHelper?.next(RunHelper.PRIORITY_4)
                            }
                        }
                } else {
                    runHelper?.next(RunHelper.PRIORITY_4)
                }

                if (response.data?.joinChatInfo?.isJoinChat == 0) {
                    runHelper?.add(RunHelper.PRIORITY_6) {
                            // 24*60*60*1000 is 86,400,000 ms, so the dialog reappears only once
                            // more than a full day has passed since it was last dismissed.
                            if (System.currentTimeMillis() - SPUtils.getInstance().getLastShowTime("vip_class_dialog") > 24 * 60 * 60 * 1000) {
                                val vipClassDialog = VipClassDialog()
                                // The dismiss listener is set before show, and it stores the time
                                // at which the dialog was closed.
                                vipClassDialog.setOnDismissListener {
                                    SPUtils.getInstance().setLastShowTime("vip_class_dialog", System.currentTimeMillis())
                                    runHelper?.next(RunHelper.PRIORITY_6)
                                }
                                vipClassDialog.show(supportFragmentManager, "showVipClassDialog")
                            } else {
                                runHelper?.next(RunHelper.PRIORITY_6)
                            }
                        }
                } else {
                    // 走下一个
                    runHelper?.next(RunHelper.PRIORITY_6)
                }
            }

            // Releasing all three priorities lets the queue pass these stages even though no popup
            // data arrived.
            override fun onFail(code: Int?, message: String?) {
                runHelper?.next(RunHelper.PRIORITY_3)
                runHelper?.next(RunHelper.PRIORITY_4)
                runHelper?.next(RunHelper.PRIORITY_6)
            }
        })
    }

    private fun getGlobalSetting() {
        DataManager.getInstance().globalSetting().subscribe(object : DataHelper.OnResultListener<GlobalSettingBean> {
            override fun onSuccess(response: BaseResponse<GlobalSettingBean>) {
                val fontSizeType = response.data.fontSizeType
                // Type 1 gives scale 1.2, 2 gives 1.0 and 3 gives 0.8; any other value leaves the
                // current scale as it is.
                when (fontSizeType) {
                    1 ->                         // 大号
                        appModel.setTopicTextScale(1.2f)
                    2 ->                         // 标准
                        appModel.setTopicTextScale(1.0f)
                    3 ->                         // 小号
                        appModel.setTopicTextScale(0.8f)
                    else -> {
                    }
                }
                // The whole setting is saved even when the font type matched no case.
                appModel.setGlobalSetting(response.data)
            }

            override fun onFail(code: Int?, message: String?) {}
        })
    }

    /**
     * Resets the animation and label colour of all four tabs, then plays the given tab's
     * animation; the textView argument is not used.
     */
    private fun switchTo(lottieAnimationView: LottieAnimationView, textView: TextView) {
        // 隐藏添加群的浮窗
        hideAddQunFloatingView()

        // Any exception thrown while finding or resetting the views is printed and swallowed, so a
        // tab switch still finishes.
        try {
            findViewById<LottieAnimationView>(R.id.lav_topic).cancelAnimation()
            findViewById<LottieAnimationView>(R.id.lav_topic).progress = 0f
            findViewById<TextView>(R.id.tv_tab_topic).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_black))
            findViewById<LottieAnimationView>(R.id.lav_study).cancelAnimation()
            findViewById<LottieAnimationView>(R.id.lav_study).progress = 0f
            findViewById<TextView>(R.id.tv_study).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_black))
            findViewById<LottieAnimationView>(R.id.lav_course).cancelAnimation()
            findViewById<LottieAnimationView>(R.id.lav_course).progress = 0f
            findViewById<TextView>(R.id.tv_course).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_black))
            findViewById<LottieAnimationView>(R.id.lav_mine).cancelAnimation()
            findViewById<LottieAnimationView>(R.id.lav_mine).progress = 0f
            findViewById<TextView>(R.id.tv_mine).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_black))


            lottieAnimationView.playAnimation()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Runs after super.onBackPressed, so the upload starts as the screen is going away.
        SellaTiaCollect.mustUpload()
    }

    private fun checkUpdate() {
        DataManager.getInstance().latestVersion().subscribe(object : DataHelper.OnResultListener<UpdateBean> {
            override fun onSuccess(response: BaseResponse<UpdateBean>) {
                // A null response or version counts as 0; for example, server version 120 against
                // installed 118 shows the update dialog, while 118 against 118 moves on.
                if ((response.data?.upgradeVersionCode ?: 0) > APKVersionCodeUtils.getVersionCode(this@MainActivity)) {
                    // 弹窗
                    showUpdateDialog(response.data)
                } else {
                    showNextDialog()
                }
            }

            override fun onFail(code: Int?, message: String?) {
                // A failed check moves the queue on, just as when no update is needed.
                showNextDialog()
            }
        })
    }

    private fun showUpdateDialog(data: UpdateBean) {
        var updateDialog = UpdateDialog()
        updateDialog = UpdateDialog(data,
            DialogInterface.OnDismissListener { showNextDialog() })
        updateDialog.show(supportFragmentManager, "UpdateDialog")
    }

    private fun showNextDialog() {
        // Every outcome of checkUpdate ends here, releasing the PRIORITY_1 stage.
        runHelper?.next(RunHelper.PRIORITY_1)
    }

    @Subscriber(tag = "change_home_course_tab")
    fun onCourseTabChange(tabEvent: ChangeHomeCourseTabEvent) {
        this.tabEvent = tabEvent
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // TYPE_STUDY selects index 1 and TYPE_TOPIC index 2; a missing or unknown type keeps the
        // current tab.
        if (intent.hasExtra("type")) {
            val type = intent.getStringExtra("type")
            if (type == TYPE_STUDY) {
                // 学习
                refreshBottomSelect(1)
            } else if (type == TYPE_TOPIC) {
                // 题库
                refreshBottomSelect(2)
            }
        }
    }

    private fun showHonorDialog(data: GetHonorBean) {
        // The two badge groups are separate stages, PRIORITY_7 and PRIORITY_8. Each queues its own
        // dialog that releases its priority on dismiss, or is released at once when that group is
        // null.
        if (data.timeBadges != null) {
            runHelper?.add(RunHelper.PRIORITY_7) {
                    val dialog = GetHonorDialog.newInstance(data.timeBadges)
                    dialog.show(supportFragmentManager, "GetHonorDialogtimeBadges")
                    dialog.setOnDismissListener { runHelper?.next(RunHelper.PRIORITY_7) }
                }
        } else {
            runHelper?.next(RunHelper.PRIORITY_7)
        }
        if (data.topicBadges != null) {
            runHelper?.add(RunHelper.PRIORITY_8) {
                    val dialog = GetHonorDialog.newInstance(data.topicBadges)
                    dialog.show(supportFragmentManager, "GetHonorDialogtopicBadges")
                    dialog.setOnDismissListener { runHelper?.next(RunHelper.PRIORITY_8) }
                }
        } else {
            runHelper?.next(RunHelper.PRIORITY_8)
        }
    }
}
