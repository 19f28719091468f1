/*
 * Shows one study package: the package is fetched by id through DataManager, and setPackageDetail
 * fills in the title, media player, description page, step list, bottom bars and remove button.
 * The loaded bean is kept in mStudyPackageDetailBean, and helpers such as isDeadLine, isShowTab
 * and isStepLock read it, so their answers only reflect the server after a fetch has succeeded.
 * Taps on steps come back into onItemClick, which sends the user to a course page, a teacher
 * choice or paper practice. Joining and removing both call addOrRemovePackage and then fetch the
 * package again, so the whole screen is redrawn. Most methods log their name and open a
 * MonitorTime measurement.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.dp
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper.OnResultListener
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.study.active.ActiveStudyPackageActivity
import com.sellatia.cpa.ui.task.plan.SetPlanDialog
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonAlertDialog
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.record.TimeRecordManager
import com.sellatia.cpa.widget.CornersFrameLayout
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.study.StudyUavsView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.sellatia.video.PlayVideoView
import com.qw.curtain.lib.Curtain

/**
 * Launched with a packageId extra, which must be nonzero, and optional planId and stepId extras;
 * the companion's newIntent leaves out a null planId or stepId instead of storing it.
 */
class StudyPackageActivity : BaseActivity() {
    /**
     * 学习包课程
     */
    var mStudyPackageDetailBean: StudyPackageDetailBean? = null
    /**
     * Zero means no package was given; initView finishes the activity in that case and skips the
     * listener and view setup.
     */
    private var packageId = 0
    fun getPackageId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:getPackageId")
        MonitorTime.start()
        return packageId
    }

    fun setPackageId(packageId: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:setPackageId")
        MonitorTime.start()
        this.packageId = packageId
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:setPackageId")
    }

    /**
     * Both are null when the launching intent had no value. They are sent with every join and
     * remove request, and planId also goes to the set-plan dialog, the course pages and the topic
     * page.
     */
    var planId: Int? = null // 学习计划
    var stepId: Int? = null // 阶段ID

    /**
     * The adapter holds this same list object. setPackageDetail clears and refills it in place and
     * then calls notifyDataSetChanged, so the list must not be swapped for a new one after
     * initRvView.
     */
    var listData: MutableList<StudyPackageDetailBean.Step>? = null
    var adapter: EmptyAdapter<StudyPackageDetailBean.Step>? = null
    /**
     * Keeps the switch-plan alert so that its own confirm click can dismiss it after opening the
     * set-plan dialog.
     */
    var changePlanDialog: CommonAlertDialog? = null

    override fun onPause() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:onPause")
        MonitorTime.start()
        super.onPause()
        // Pauses the player whenever the screen leaves the foreground; the safe call skips this
        // when the layout has no video view.
        findViewById<PlayVideoView>(R.id.video_view)?.pauseVideo()
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onPause")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:layoutId")
        MonitorTime.start()
        return R.layout.activity_study_package
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:initView")
        MonitorTime.start()
        // An exception while uploading pending time records is caught and dropped, so it cannot
        // stop the page setup below.
        try {
            TimeRecordManager.getInstance().uploadAll()
        } catch (e: Exception) {
        }
        packageId = intent.getIntExtra("packageId", 0)
        // Int extras cannot be null, so -1 is the default for a missing value, and the two checks
        // below turn it back into null. For example, newIntent(ctx, 5, null, 3) gives packageId 5,
        // planId null and stepId 3.
        planId = intent.getIntExtra("planId", -1)
        stepId = intent.getIntExtra("stepId", -1)
        if (planId != null && planId == -1) {
            planId = null
        }
        if (stepId != null && stepId == -1) {
            stepId = null
        }
        // Without a package id nothing can be shown, so the screen closes, and none of the click
        // listeners, the scroll setup or the web view setup is run.
        if (packageId == 0) {
            finish()
        } else {
            initRvView()

            findViewById<TextView>(R.id.tv_go_active).setOnClickListener {
                goActivePage()
            }
            findViewById<TextView>(R.id.tv_remove).setOnClickListener {
                showRemoveLearnDialog()
            }
            findViewById<TextView>(R.id.tv_go_comment).setOnClickListener {
                // The comment dialog needs the loaded bean, so taps made before the fetch succeeds
                // do nothing.
                if (mStudyPackageDetailBean != null) {
                    val comment = StudyPackageCommentDialog(mStudyPackageDetailBean!!)
                    comment.show(supportFragmentManager, "StudyPackageCommentDialog")
                }
            }
            findViewById<TextView>(R.id.tv_go_qun).setOnClickListener {
                goWeiXinQun()
            }

            findViewById<LinearLayout>(R.id.ll_set_plan).setOnClickListener {
                onSetPlanClick()
            }

            // 微信群的配置
            if (appModel.isShowGoWXAddQun) {
                // Whether the group entry shows depends only on the app-wide appModel flag, not on
                // the package.
                findViewById<View>(R.id.view_weixin).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_weixin).visibility = View.GONE
            }
            // These only register callbacks. The callbacks read mStudyPackageDetailBean when they
            // fire, so they behave differently before and after the details have loaded.
            initScrollView()
            initWebView()
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:initView")
    }

    /**
     * Requests details for the packageId that initView read from the intent; the result arrives
     * asynchronously in setPackageDetail.
     */
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:loadData")
        MonitorTime.start()
        getPackageById(packageId)
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:loadData")
    }

    /**
     * 初始化滚动
     */
    private fun initScrollView() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:initScrollView")
        MonitorTime.start()
        // Two fixed tabs. Index 0 is the description and index 1 is the course list, and both the
        // scroll listener and onTabSelect depend on this order.
        val mTabEntities = ArrayList<CustomTabEntity>()
        mTabEntities.add(StudyPlanActivity.TabEntity("学习包说明"))
        mTabEntities.add(StudyPlanActivity.TabEntity("课程学习"))
        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(mTabEntities)
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(object :
            NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // 是否显示tab
                if (isShowTab()) {
                    // The tab bar fades in over the first 100 dp of scrolling, with alpha =
                    // scrollY / dp(100). For example, if dp(100) is 300 px, scrollY 150 gives
                    // alpha 0.5, and from 300 px on it stays at 1.
                    val maxHeight = 100
                    if (scrollY < dp(maxHeight)) {
                        findViewById<CommonTabLayout>(R.id.tab_layout).alpha =
                            scrollY.toFloat() / dp(maxHeight)
                    } else {
                        findViewById<CommonTabLayout>(R.id.tab_layout).alpha = 1f
                    }
                    // Alpha is exactly 0 only when scrollY is 0. There the bar is made INVISIBLE,
                    // so a fully transparent bar takes no touches.
                    if (findViewById<CommonTabLayout>(R.id.tab_layout).alpha == 0f) {
                        findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.INVISIBLE
                    } else {
                        findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
                    }
                    // Tab 1 is highlighted once the scroll passes a point 45 dp above ll_comment's
                    // top; before that, tab 0 is highlighted.
                    if (scrollY.toFloat() <= findViewById<LinearLayout>(R.id.ll_comment).y - dp(45)) {
                        findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = 0
                    } else {
                        findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = 1
                    }
                } else {
                    // With no description, video or audio there is nothing to tab between, so the
                    // bar stays hidden whatever the scroll.
                    findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.INVISIBLE
                }
            }
        })
        findViewById<CommonTabLayout>(R.id.tab_layout).setOnTabSelectListener(object :
            OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab 0 scrolls to the very top. Tab 1 uses scrollToBottom, which itself does
                // nothing when isShowTab is false.
                if (position == 0) {
                    findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 0)
                } else if (position == 1) {
                    scrollToBottom()
                }
            }

            override fun onTabReselect(position: Int) {}
        })
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:initScrollView")
    }

    /**
     * 初始化webview
     */
    private fun initWebView() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:initWebView")
        MonitorTime.start()
        val webSettings = findViewById<WebView>(R.id.webView)?.settings
        // Settings for the description page that setPackageDetail loads from descriptionUrl.
        webSettings?.javaScriptEnabled = true
        webSettings?.useWideViewPort = true
        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            //页面加载后回调
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Once the description page has loaded, a user who has joined is moved to the
                // course section. Because this runs after loading, the scroll position is taken
                // with the page in place.
                if (mStudyPackageDetailBean != null && mStudyPackageDetailBean!!.isJoin) {
                    scrollToBottom()
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:initWebView")
    }

    /**
     * 初始化recyclerview
     */
    private fun initRvView() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:initRvView")
        MonitorTime.start()
        listData = ArrayList()
        // The adapter is built over listData itself, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = StudyPackageStepAdapter(
            this,
            this@StudyPackageActivity,
            R.layout.item_study_package_step,
            listData!!
        )
        findViewById<RecyclerView>(R.id.rv_course).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_course).layoutManager = RecyclerViewNoBugLinearLayoutManager(
            this@StudyPackageActivity,
            RecyclerView.VERTICAL,
            false
        )
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:initRvView")
    }

    /**
     * 是否显示tab
     */
    private fun isShowTab(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:isShowTab")
        MonitorTime.start()
        val data = mStudyPackageDetailBean
        // Returns true as soon as one of descriptionUrl, videoUrl or audioUrl is non-empty,
        // checked in that order. It returns false only when all three are empty.
        var result = !StringUtils.isEmpty(data?.descriptionUrl)
        if (result) {
            return result
        }
        result = !StringUtils.isEmpty(data?.videoUrl)
        if (result) {
            return result
        }
        result = !StringUtils.isEmpty(data?.audioUrl)
        return result
    }

    private fun setPackageDetail(data: StudyPackageDetailBean) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:setPackageDetail")
        MonitorTime.start()
        // Stored first because the helpers called below, such as isDeadLine, isShowTab, isStepLock
        // and scrollToBottom, and every later click handler read the field rather than this
        // parameter.
        mStudyPackageDetailBean = data
        findViewById<TextView>(R.id.tv_title).text = data.name
        // The player frame is hidden only when both the audio and the video URL are empty.
        // Otherwise both URLs are passed to the player, and either of them may be empty.
        if (StringUtils.isEmpty(data.audioUrl) && StringUtils.isEmpty(data.videoUrl)) {
            findViewById<CornersFrameLayout>(R.id.cfl_video).visibility = View.GONE
        } else {
            findViewById<CornersFrameLayout>(R.id.cfl_video).visibility = View.VISIBLE
            findViewById<PlayVideoView>(R.id.video_view).setVideoAndAudioUrl(
                data.videoUrl,
                data.audioUrl
            )
        }

        // 加载图文
        if (!StringUtils.isEmpty(data.descriptionUrl)) {
            findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
            findViewById<WebView>(R.id.webView).loadUrl(data.descriptionUrl)
        } else {
            findViewById<WebView>(R.id.webView).visibility = View.GONE
        }

        // 未购买显示底部购买
        if (!data.isJoin && data.vipStatus != 0 && !isVip()) {
            // The purchase bar shows when the user has not joined, vipStatus is not 0 and the user
            // is not VIP. For example, isJoin false, vipStatus 1 and a non-VIP user give the buy
            // bar, while vipStatus 0 goes to the else branch. The set-plan entry is hidden while
            // the buy bar shows.
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_set_plan).visibility = View.GONE
            findViewById<TextView>(R.id.tv_go_buy).setOnClickListener {
                AppUtils.viewUrl(
                    this@StudyPackageActivity,
                    data.goodsUrl
                )
            }
            // With no goods URL there is nowhere to buy, so the buy and activate buttons are
            // replaced by the cannot-buy label.
            if (StringUtils.isEmpty(data.goodsUrl)) {
                findViewById<TextView>(R.id.tv_go_buy).visibility = View.GONE
                findViewById<TextView>(R.id.tv_go_active).visibility = View.GONE
                findViewById<TextView>(R.id.tv_cannot_buy).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_go_buy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_go_active).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_cannot_buy).visibility = View.GONE
            }
        } else {
            // Users who have joined, free packages (vipStatus 0) and VIP users get no purchase
            // bar. Whether the plan entry shows then depends on the finish state and the current
            // daily plan.
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE

            // isFinished 1 hides the plan entry, and so does a daily plan whose packageId equals
            // this package's id. Only in the remaining case is the entry shown and the one-time
            // guide attempted.
            if (mStudyPackageDetailBean?.isFinished == 1) {
                findViewById<LinearLayout>(R.id.ll_set_plan).visibility = View.GONE
            } else if (mStudyPackageDetailBean?.dailyPlanPackageInfo != null &&
                mStudyPackageDetailBean?.dailyPlanPackageInfo?.packageId == mStudyPackageDetailBean?.packageId) {
                // 日学习任务的
                findViewById<LinearLayout>(R.id.ll_set_plan).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_set_plan).visibility = View.VISIBLE
                showSetPlanGuide()
            }
        }

        // 学习包过期
        if (isDeadLine()) {
            // Checked after the branches above and overrides them: both normal bars are hidden and
            // only the expired bar is shown.
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_set_plan).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom_expired).visibility = View.VISIBLE
        }

        // 用户头像
        findViewById<StudyUavsView>(R.id.suv_study).setAvatarsList(data.avatarImgs)
        findViewById<TextView>(R.id.tv_study_number).text = data.studyNumber.toString() + "个学员学习"
        // The step list is rebuilt from scratch on every load; null or empty steps leave it empty.
        listData?.clear()
        if (data.steps != null && data.steps.isNotEmpty()) {
            listData?.addAll(data.steps)
        }
        adapter?.notifyDataSetChanged()
        // 判断是否加入了学习包，已加入时决定是否显示移除按钮
        if (data.isJoin) {
            // For a joined, removable package, VIP users and free packages (vipStatus 0) show
            // Remove. A paid package for a non-VIP user shows it only after expiry. For example,
            // vipStatus 1, a non-VIP user and a deadline not yet passed keep it hidden.
            if (data.isRemove) {
                if (isVip()) {
                    findViewById<TextView>(R.id.tv_remove).visibility = View.VISIBLE
                } else if (data.vipStatus == 0) {
                    findViewById<TextView>(R.id.tv_remove).visibility = View.VISIBLE
                } else {
                    if (isDeadLine()) {
                        findViewById<TextView>(R.id.tv_remove).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_remove).visibility = View.GONE
                    }
                }
            } else {
                findViewById<TextView>(R.id.tv_remove).visibility = View.GONE
            }
            // With tabs present but no description URL, no page is loaded, so onPageFinished
            // cannot do the scroll, and the course section is scrolled to here.
            if (isShowTab() && StringUtils.isEmpty(data.descriptionUrl)) {
                scrollToBottom()
            }
        } else {
            findViewById<TextView>(R.id.tv_remove).visibility = View.GONE
        }

        // 加入群的文案
        findViewById<TextView>(R.id.tv_weixin_title).text = "加入《" + appModel.getSubjectByType(data.subjectType)?.dictCodeDescription + "》备考群"
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:setPackageDetail")
    }

    /**
     * 获取学习包详情
     */
    private fun getPackageById(packageId: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:getPackageById")
        MonitorTime.start()
        // Every success redraws the whole screen through setPackageDetail. A failure only toasts
        // the message and leaves whatever is on screen as it was. addLearn and removeLearn call
        // this again to refresh.
        DataManager.getInstance().selectPackageById(packageId)
                .subscribe(object : OnResultListener<StudyPackageDetailBean?> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }
                    override fun onSuccess(response: BaseResponse<StudyPackageDetailBean?>) {
                        setPackageDetail(response.data!!)
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:getPackageById")
    }

    /**
     * 获取考试结果
     */
    fun goResultPage(studyId: Long) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:goResultPage")
        MonitorTime.start()
        // Fetches the exam result for studyId under the app's selected exam type and opens
        // MockResultActivity in study-package mode. The loading dialog is dismissed on both
        // outcomes.
        DataManager.getInstance().fetchExamResult(appModel.selectExamType.dictCode, null, studyId)
                .subscribe(object : OnResultListener<MockResultBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<MockResultBean>) {
                        dismissLoadingDialog()
                        MockResultActivity.newIntent(this@StudyPackageActivity, response.data, MockResultActivity.STUDY_PACKAGE_PAPER)
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:goResultPage")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:onConfigurationChanged")
        MonitorTime.start()
        super.onConfigurationChanged(newConfig)
        // In portrait, the immersion bar is applied again 200 ms later through the player view,
        // and a full-screen player is turned back to vertical. In landscape, the bars are hidden
        // for full screen and a player that is not full screen is switched to horizontal. The
        // isFullScreen checks make each switch run only when the player is not already in that
        // mode.
        val mOrientation = resources.configuration.orientation
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (findViewById<PlayVideoView>(R.id.video_view) != null) {
                findViewById<PlayVideoView>(R.id.video_view).postDelayed(object : Runnable {
                    override fun run() {
                        initImmersionBar()
                    }
                }, 200)
            }
            if (findViewById<PlayVideoView>(R.id.video_view) != null && findViewById<PlayVideoView>(
                    R.id.video_view
                ).isFullScreen()
            ) {
                findViewById<PlayVideoView>(R.id.video_view)?.verticalScreen()
            }
        } else {
            ImmersionBar.with(this)
                .reset()
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .fullScreen(true)
                .init()
            if (findViewById<PlayVideoView>(R.id.video_view) != null && !findViewById<PlayVideoView>(
                    R.id.video_view
                ).isFullScreen()
            ) {
                findViewById<PlayVideoView>(R.id.video_view)?.horizontalScreen()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onConfigurationChanged")
    }

    /**
     * 判断步骤是否还未解锁
     */
    fun isStepLock(item: StudyPackageDetailBean.Step): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:isStepLock")
        MonitorTime.start()
        // A beginTime of 0 counts as locked. Otherwise the step opens only when beginTime is
        // strictly before the server's nowTime: beginTime 1000 with nowTime 1000 is locked, and
        // with nowTime 1001 it is unlocked. The loaded bean must be present.
        if (item.beginTime == 0L) {
            return true
        }
        return !(item.beginTime < mStudyPackageDetailBean!!.nowTime)
    }

    /**
     * recyclerview的点击事件
     */
    fun onItemClick(data: StudyPackageDetailBean.Step) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:onItemClick")
        MonitorTime.start()
        // Checks run in this order: details loaded, not expired, join if needed, step unlocked.
        // Then type 1 goes to the course flow and any other type goes to paper practice.
        if (mStudyPackageDetailBean == null) {
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onItemClick")
            return
        }
        if (isDeadLine()) {
            // 已到期
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onItemClick")
            return
        }
        // The join request runs in the background and is not waited for. The checks below still
        // use the current bean until the refresh that addLearn starts replaces it.
        if (!mStudyPackageDetailBean!!.isJoin) {
            // 未加入时先加入学习包
            addLearn(mStudyPackageDetailBean!!, data)
        }
        // 是否可以学习识别
        if (isStepLock(data)) {
            // The step's start time has not passed, so the click stops here with a
            // not-yet-available message.
            showToast(R.string.str_not_study_time)
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onItemClick")
            return
        }

        // 调整页面跳转
        if (data.type == 1) { // 网课
            // Type 1 with no study info shows the being-prepared message. With no chosen studyId
            // the teacher choice runs; otherwise the matching study info is opened.
            if (data.studyInfos == null || data.studyInfos.isEmpty()) {
                showToast(getString(R.string.str_learn_info_preparation))
            } else {                if (data.studyId == null) {
                    // 未选择老师的
                    showSelectTeacherDialog(data)
                } else {
                    // 老师课程等都有的
                    for (item in data.studyInfos) {
                        // Entries whose studyId matches but that have a null or empty lecturer
                        // list are skipped; each other matching entry is passed to goLearn.
                        if (data.studyId == item.studyId) {
                            if (item.courseLecturers == null || item.courseLecturers?.isEmpty()==true) {
                                continue
                            }
                            goLearn(data, item)
                        }
                    }
                }
            }
        } else { // 背题
            // A visible purchase bar serves as the not-purchased test here, so this relies on
            // setPackageDetail having set ll_bottom first.
            if (findViewById<LinearLayout>(R.id.ll_bottom).visibility == View.VISIBLE) {
                showToast("购买学习包才能解锁权限")
            } else {
                // With no studyId yet, the first paper is opened through goTopicPage if any study
                // info exists. With a studyId, the click goes to StudyPackageItemClickAction
                // through execute.
                if (data.studyId == null) {
                    if (data.studyInfos == null || data.studyInfos.isEmpty()) {
                        showToast(R.string.str_learn_info_preparation)
                    } else {
                        goTopicPage(data)
                    }
                } else {
                    execute(StudyPackageItemClickAction(this, data))
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onItemClick")
    }

    /**
     * 设置每日任务
     */
    private fun onSetPlanClick() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:onSetPlanClick")
        MonitorTime.start()
        // Setting a plan needs the first step to be unlocked. Null or empty steps and a locked
        // steps[0] both give the same not-unlocked toast.
        if (mStudyPackageDetailBean?.steps == null || mStudyPackageDetailBean?.steps?.isEmpty() == true) {
            showToast("此阶段学习内容还未解锁")
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onSetPlanClick")
            return
        }
        val step = mStudyPackageDetailBean!!.steps[0]
        if (isStepLock(step)) {
            showToast("此阶段学习内容还未解锁")
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onSetPlanClick")
            return
        }
        // If a daily plan already exists, the user confirms the switch first. The confirm click
        // opens the set-plan dialog and then closes the alert through changePlanDialog.
        if (mStudyPackageDetailBean!!.dailyPlanPackageInfo != null) {
            val alert = CommonAlertDialog.getBuilder()
                .setInfo(
                    "目前进行的任务是”" +
                            (mStudyPackageDetailBean?.dailyPlanPackageInfo?.packageName) +
                            "“，是否切换任务？切换后之前的学习任务将移除"
                )
                .setButtonText("确定切换")
                .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                    override fun onClick(dialog: CommonAlertDialog) {
                        showSetPlanDialog()
                        changePlanDialog?.dismiss()
                    }
                })
                .build()
            changePlanDialog = alert
            alert?.show(supportFragmentManager, "onSetPlanClick")
        } else {
            showSetPlanDialog()
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onSetPlanClick")
    }

    /**
     * 设置学习计划的弹窗
     */
    private fun showSetPlanDialog() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:showSetPlanDialog")
        MonitorTime.start()
        // The request carries this screen's packageId, the optional planId (null when none was
        // given) and the loaded package name, which is null before details load.
        val bean = PlanDetailRequestBean()
        bean.packageId = packageId
        bean.planId = planId
        bean.packageName = mStudyPackageDetailBean?.name
        val setPlanDialog = SetPlanDialog.newInstance(bean)
        setPlanDialog.show(supportFragmentManager, "showSetPlanDialog")
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showSetPlanDialog")
    }

    /**
     * 是否VIP
     */
    private fun isVip(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:isVip")
        MonitorTime.start()
        // Reads the app-wide VIP flag each time it is called, so the result follows appModel, not
        // the loaded package.
        return appModel.isVip
    }

    /**
     * 加入
     */
    private fun addLearn(detailBean: StudyPackageDetailBean, clickItem: StudyPackageDetailBean.Step) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:addLearn")
        MonitorTime.start()
        // Action code 0 is sent here and 1 in removeLearn; both send planId, stepId and the user's
        // avatar. On success the package is fetched again so that isJoin and the buttons update. A
        // failure shows nothing.
        DataManager.getInstance()
                .addOrRemovePackage(
                        detailBean.packageId,
                        planId,
                        stepId,
                        0,
                        appModel.userInfo?.avatar
                )
                .subscribe(object : OnResultListener<Void?> {
                    override fun onSuccess(response: BaseResponse<Void?>) {
                        getPackageById(detailBean.packageId)
                    }

                    override fun onFail(code: Int?, message: String?) {
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:addLearn")
    }

    /**
     * 移除
     */
    private fun removeLearn(detailBean: StudyPackageDetailBean) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:removeLearn")
        MonitorTime.start()
        // Unlike addLearn, this shows a loading dialog and toasts the server message on both
        // outcomes. On success it fetches the package again so the remove button and the bars
        // match the new state.
        showLoadingDialog()
        DataManager.getInstance()
                .addOrRemovePackage(
                        detailBean.packageId,
                        planId,
                        stepId,
                        1,
                        appModel.userInfo?.avatar
                )
                .subscribe(object : OnResultListener<Void?> {
                    override fun onSuccess(response: BaseResponse<Void?>) {
                        showToast(response.msg)
                        dismissLoadingDialog()
                        getPackageById(detailBean.packageId)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:removeLearn")
    }

    /**
     * 跳转到课程学习页面
     */
    private fun goStudyPage(data: StudyPackageDetailBean.Step, item: StudyPackageDetailBean.StudyInfo) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:goStudyPage")
        MonitorTime.start()
        var teacherNames = ""
        var teacherIds = ""
        // Teacher names and ids are joined with "/" and the leading slash is dropped. For example,
        // the names A and B give "A/B". An empty or missing lecturer list gives "".
        for (teacher in item.courseLecturers.orEmpty()) {
            teacherNames += "/" + teacher.name
            teacherIds += "/" + teacher.id
        }
        if (teacherNames.length > 0) {
            teacherNames = teacherNames.substring(1)
        }
        if (teacherIds.length > 0) {
            teacherIds = teacherIds.substring(1)
        }
        // A StudyInfo of type 1 opens OwnCourseActivity, and any other type opens
        // NetDiskCourseActivity. Each launch is paired with a courseDetail event carrying the
        // joined teacher names and ids and a source label. studyId must be non-null in both
        // branches.
        if (item.type == 1) {
            SellaTiaCollect.courseDetail(
                this, mStudyPackageDetailBean?.name, data.packageId, item.name,
                item.studyId, mStudyPackageDetailBean?.subjectType, teacherNames, teacherIds, "自有"
            )
            OwnCourseActivity.newIntent(
                this,
                item.studyId!!,
                data.packageId,
                planId
            )
        } else {
            NetDiskCourseActivity.newIntent(this, item.studyId!!, data.packageId, planId)
            SellaTiaCollect.courseDetail(
                this, mStudyPackageDetailBean?.name, data.packageId, item.name,
                item.studyId, mStudyPackageDetailBean?.subjectType, teacherNames, teacherIds, "百度网盘"
            )
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:goStudyPage")
    }

    /**
     * 判断是否过期
     */
    private fun isDeadLine(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:isDeadLine")
        MonitorTime.start()
        // No details, or a deadline of 0, mean no expiry. Otherwise the package is expired only
        // when deadline is strictly before the server's nowTime: deadline 500 with nowTime 500 is
        // not expired.
        if (mStudyPackageDetailBean == null) {
            return false
        }
        if (mStudyPackageDetailBean!!.deadline == 0L) {
            return false
        }
        return mStudyPackageDetailBean!!.deadline < mStudyPackageDetailBean!!.nowTime
    }

    /**
     * 移除学习的弹窗
     */
    private fun showRemoveLearnDialog() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:showRemoveLearnDialog")
        MonitorTime.start()
        // The removal event is recorded before the null check, so it is logged even when no
        // details have loaded.
        SellaTiaCollect.studyPackOper(this, mStudyPackageDetailBean?.name, packageId, "减")
        if (mStudyPackageDetailBean == null) {
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showRemoveLearnDialog")
            return
        }
        // The left button confirms removal and calls removeLearn with the bean as it is at click
        // time. No handler is set on the right button.
        val dialog = CommonConfirmDialog.getBuilder()
                .setInfo("确定从“学习”中移除吗？")
                .setRightButtonText("暂不移除")
                .setLeftButtonText("立即移除")
                .setLeftButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        removeLearn(mStudyPackageDetailBean!!)
                    }
                }).build()
        dialog.show(supportFragmentManager, "showRemoveLearnDialog")
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showRemoveLearnDialog")
    }

    /**
     * 加入学习的弹窗
     */
    private fun showAddLearnDialog() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:showAddLearnDialog")
        MonitorTime.start()
        // As in showRemoveLearnDialog, the add event is recorded before the null check.
        SellaTiaCollect.studyPackOper(this, mStudyPackageDetailBean?.name, packageId, "加")
        if (mStudyPackageDetailBean == null) {
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showAddLearnDialog")
            return
        }
        val dialog = CommonConfirmDialog.getBuilder()
                .setInfo("确定加入“学习”吗？加入后可在首页课程中查看")
                .setRightButtonText("立即加入")
                .setLeftButtonText("暂不加入")
                .setRightButtonOnClick(View.OnClickListener { })
                .build()
        dialog.show(supportFragmentManager, "showAddLearnDialog")
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showAddLearnDialog")
    }

    /**
     * 选择老师的弹窗
     */
    private fun showSelectTeacherDialog(data: StudyPackageDetailBean.Step) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:showSelectTeacherDialog")
        MonitorTime.start()
        // With exactly one study info the choice is made for the user: it is saved with
        // addPackageStep and then opened. With several, SelectTeacherDialog lets the user pick.
        // onItemClick only calls this when studyInfos is non-empty.
        if (data.studyInfos.size == 1) {
            DataManager.getInstance().addPackageStep(data.packageId, data.id, data.studyInfos[0].studyId)
                    .subscribe(object : OnResultListener<Void?> {
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                        }
                        override fun onSuccess(response: BaseResponse<Void?>) {
                            goLearn(data, data.studyInfos[0])
                        }
                    })
        } else {
            val selectTeacherDialog = SelectTeacherDialog(mStudyPackageDetailBean, data)
            selectTeacherDialog.show(supportFragmentManager, "showSelectTeacherDialog")
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showSelectTeacherDialog")
    }

    /**
     * 重新选择老师
     */
    fun reSelectStudy(data: StudyPackageDetailBean.Step) {
        // Always opens the picker, even when there is only one option, unlike
        // showSelectTeacherDialog. It does no logging or timing.
        val selectTeacherDialog = SelectTeacherDialog(mStudyPackageDetailBean, data)
        selectTeacherDialog.show(supportFragmentManager, "showSelectTeacherDialog")
    }

    /**
     * 去激活页面
     */
    private fun goActivePage() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:goActivePage")
        MonitorTime.start()
        intentTo(ActiveStudyPackageActivity::class.java)
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:goActivePage")
    }

    /**
     * 跳转到微信
     */
    fun goWeiXinQun() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:goWeiXinQun")
        MonitorTime.start()
        // A false result from AppUtils.goWeiXinAddQun for the package's subject type leads to the
        // launch-failed toast; subjectType is null before details load.
        if (!AppUtils.goWeiXinAddQun(this, mStudyPackageDetailBean?.subjectType)) {
            showToast("启动微信失败，请检查后重试")
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:goWeiXinQun")
    }

    /**
     * 跳转到做题页面
     */
    fun goTopicPage(data: StudyPackageDetailBean.Step) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:goTopicPage")
        MonitorTime.start()
        // Always uses the first study info's studyId, so studyInfos must be non-empty. The paper
        // detail comes from the server before the practice page opens.
        DataManager.getInstance()
                .frontFetchPackagePaperInfoByPaperId(data.studyInfos[0].studyId)
                .subscribe(object : OnResultListener<MockDetailBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }
                    override fun onSuccess(response: BaseResponse<MockDetailBean>) {
                        // The step object is updated in place with this screen's planId before it
                        // is handed to StudyPackageTopicActivity.
                        data.planId = planId
                        StudyPackageTopicActivity.newIntent(
                            this@StudyPackageActivity,
                            response.data,
                            data,
                            data.studyInfos[0].studyId
                        )
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:goTopicPage")
    }

    /**
     * 跳转到课程
     */
    private fun goLearn(data: StudyPackageDetailBean.Step, item: StudyPackageDetailBean.StudyInfo) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:goLearn")
        MonitorTime.start()
        goStudyPage(data, item)
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:goLearn")
    }

    companion object {
        /**
         * Starts the screen directly instead of returning an Intent. A null planId or stepId is
         * not put into the intent, so initView reads -1 and turns it back into null.
         */
        fun newIntent(context: Context, packageId: Int,planId:Int?,stepId: Int?) {
            val intent = Intent(context, StudyPackageActivity::class.java)
            intent.putExtra("packageId", packageId)
            if (planId != null) {
                intent.putExtra("planId", planId)
            }
            if (stepId != null) {
                intent.putExtra("stepId", stepId)
            }
            context.startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:onNewIntent")
        MonitorTime.start()
        super.onNewIntent(intent)
        // initView reads the extras from getIntent, so the new intent replaces the old one.
        setIntent(intent)
        // The new extras are compared with the current fields. When any of them differs, initView
        // reads all three again from the intent set above and rebuilds the listeners and views.
        val packageId = intent?.getIntExtra("packageId", 0)
        val planId = intent?.getIntExtra("planId", -1)
        val stepId = intent?.getIntExtra("stepId", -1)
        if (packageId == null || packageId != this.packageId
                || planId != this.planId || stepId != this.stepId) {
            // 参数不一样时才重新初始化页面
            initView()
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:onNewIntent")
    }

    private fun scrollToBottom() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:scrollToBottom")
        MonitorTime.start()
        // Scrolls so that ll_comment's top sits 38 dp below the scroll view's top edge. For
        // example, ll_comment.y of 1200 px with dp(38) of 114 px gives a target of 1086. Nothing
        // happens when isShowTab is false.
        if (isShowTab()) {
            val scrollView = findViewById<NestedScrollView>(R.id.scroll_view)
            if (scrollView != null) {
                val view = findViewById<LinearLayout>(R.id.ll_comment)
                scrollView.smoothScrollTo(0, view.y.toInt() - dp(38))
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:scrollToBottom")
    }

    /**
     * 设置计划的引导弹窗
     */
    private fun showSetPlanGuide() {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:showSetPlanGuide")
        MonitorTime.start()
        // Once the stored flag for this key reports true, the guide is skipped. This method only
        // reads the flag and does not set it.
        val isShow = SPUtils.getInstance().isGuideShow("study_package_set_plan")
        showLog("guide = $isShow")
        if (isShow) {
            MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showSetPlanGuide")
            return
        }
        // The Curtain overlay highlights tv_set_plan and places the guide layout above it;
        // SetPlanGuideCallBack receives its callbacks.
        Curtain(this)
                .with(findViewById<TextView>(R.id.tv_set_plan))
                .setTopView(R.layout.view_guide_study_packge_set_plan)
                .setCallBack(SetPlanGuideCallBack())
                .show()
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showSetPlanGuide")
    }

    /**
     * 再次练习弹窗
     */
    fun showRePracticeDialog(data: StudyPackageDetailBean.Step) {
        LogSaveManager.getInstance().record(Log.INFO,"/StudyPackageActivity","method:showRePracticeDialog")
        MonitorTime.start()
        // The left button shows the earlier result for data.studyId through goResultPage. The
        // right button starts the same paper again through goTopicPage.
        val dialog = CommonConfirmDialog.getBuilder()
                .setInfo("已经练习过此试卷")
                .setLeftButtonText("查看做题记录")
                .setRightButtonText("重做一次")
                .setLeftButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        goResultPage(data.studyId)
                    }
                })
                .setRightButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        goTopicPage(data)
                    }
                })
                .build()
        dialog.show(supportFragmentManager, "showRePracticeDialog")
        MonitorTime.end("com/sellatia/cpa/ui/study/StudyPackageActivity","method:showRePracticeDialog")
    }
}
