/*
 * Shows one course from the net disk: a shared video view at the top, and a pager with a catalogue
 * tab and a materials tab below it, plus a login banner that follows BaiduNetDiskManager's auth
 * state. Callers launch it through the companion newIntent overloads, which may first release a
 * different course that the small-window player is showing. initView reads the extras, builds the
 * tabs and player, and then calls addCourse, which leads to getCourseDetail and then to
 * setCourseData. playAudio, playVideo and playAd load media into video_view and, except for
 * playAd, publish play info to the singleton CoursePlayManager. The activity registers as a
 * BaiduNetDiskManager listener in onCreate and unregisters in onDestroy.
 */
package com.sellatia.cpa.ui.course.purchased

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.model.EventListener
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo
import com.sellatia.cpa.ui.course.play.CoursePlayManager
import com.sellatia.cpa.util.DownloadHelper
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.WebViewAlertDialog
import com.sellatia.cpa.util.record.RecordKV
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.sellatia.video.VideoEventListener

import kotlinx.android.synthetic.main.activity_net_disk_course.*

import org.simple.eventbus.Subscriber

/**
 * Implements EventListener so that BaiduNetDiskManager's login events reach onBaiduEvent while the
 * activity is registered.
 */
class NetDiskCourseActivity : BaseActivity(), EventListener {

    /**
     * Built in initTabLayout over fragmentList. As with the other properties here, every get and
     * set is recorded through LogSaveManager and timed with MonitorTime.
     */
    var adapter: FragmentPagerAdapter? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getAdapter")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:setAdapter")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:setAdapter")
        }

    /**
     * Tab pages in a fixed order, with the catalogue fragment at index 0 and the data fragment at
     * index 1. setCourseData depends on index 0 being NetDiskCourseCatalogFragment. The list stays
     * null until initTabLayout runs.
     */
    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem>? = null

    /**
     * Taken from the courseId extra in initView, and 0 when that extra is absent. It is passed to
     * both tab fragments and to the detail request, and it is copied into the play info.
     */
    var courseID: Long = 0
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getCourseID")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:setCourseID")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:setCourseID")
        }

    /**
     * The last detail applied by setCourseData. It is null only before the first successful detail
     * load, and setCourseData uses that to recognise the first load. The notice icon's dialog
     * shows its detail text.
     */
    var crouse: CourseDetailBean? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getCrouse")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:setCrouse")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:setCrouse")
        }

    /**
     * Null when the launcher passed none, because initView turns the -1 default back into null.
     * addCourse sends its request only when this is set, and setCourseData writes it onto every
     * detail bean it receives.
     */
    var packageId: Int? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getPackageId")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:setPackageId")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:setPackageId")
        }

    /**
     * Null when the launcher passed none, by the same -1 mapping in initView. setCourseData writes
     * it onto the detail bean, and getCoursePlayInfo reads it back from there.
     */
    var planId: Int? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getPlanId")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:setPlanId")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:setPlanId")
        }

    /**
     * Assigned together with crouse in setCourseData. getCoursePlayInfo and the play methods read
     * the name, id, plan and package from it, so before the first load those values come out as
     * null.
     */
    var mCourseDetailBean: CourseDetailBean? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getMCourseDetailBean")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:setMCourseDetailBean")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:setMCourseDetailBean")
        }

    companion object {
        /**
         * Same as the full overload, with no play info and showClock false.
         */
        fun newIntent(context: Context, courseId: Long, packageId: Int?, planId: Int?) {
            newIntent(context, courseId, packageId, planId, null)
        }

        /**
         * Same as the full overload, with showClock false.
         */
        fun newIntent(context: Context, courseId: Long, packageId: Int?, planId: Int?, coursePlayInfo: CoursePlayInfo?) {
            newIntent(context, courseId, packageId, planId, coursePlayInfo, false)
        }

        /**
         * When the small-window player is showing a different course, a FragmentActivity caller
         * gets a confirm dialog. Only the right button releases the player and launches, and no
         * launch is wired to the left button. Any other Context skips the dialog and releases the
         * player at once. When the same course is showing, or nothing is showing, the page starts
         * directly.
         */
        fun newIntent(context: Context, courseId: Long, packageId: Int?, planId: Int?, coursePlayInfo: CoursePlayInfo?, showClock: Boolean) {
            if (context is FragmentActivity) {
                if (CoursePlayManager.getInstance().isShowing && CoursePlayManager.getInstance().coursePlayInfo.courseId != courseId) {
                    CommonConfirmDialog.getBuilder()
                        .setInfo("你当前小窗正在播放《${CoursePlayManager.getInstance().coursePlayInfo.name}》,是否要切换到点击课程")
                        .setTitle("提示")
                        .setLeftButtonText("否")
                        .setRightButtonText("是")
                        .setRightButtonColor(R.color.text_black)
                        .setLeftButtonColor(R.color.text_black)
                        .setRightButtonOnClick(View.OnClickListener {
                            // The shared player is released before the new course page is started.
                            CoursePlayManager.getInstance().release()
                            doNewIntent(context, courseId, packageId, planId, coursePlayInfo, showClock)
                        })
                        .build()
                        .show(context.getSupportFragmentManager(), "showChangePlay")
                } else {
                    doNewIntent(context, courseId, packageId, planId, coursePlayInfo, showClock)
                }
            } else {
                if (CoursePlayManager.getInstance().isShowing && CoursePlayManager.getInstance().coursePlayInfo.courseId != courseId) {
                    CoursePlayManager.getInstance().release()
                }
                doNewIntent(context, courseId, packageId, planId, coursePlayInfo, showClock)
            }
        }

        /**
         * packageId, planId and coursePlayInfo are put only when they are non-null. When one is
         * omitted, initView sees the -1 default or a null play info instead. showClock is always
         * put.
         */
        private fun doNewIntent(context: Context, courseId: Long, packageId: Int?, planId: Int?, coursePlayInfo: CoursePlayInfo?, showClock: Boolean) {
            val intent = Intent(context, NetDiskCourseActivity::class.java)
            intent.putExtra("courseId", courseId)
            if (packageId != null) {
                intent.putExtra("packageId", packageId)
            }
            if (planId != null) {
                intent.putExtra("planId", planId)
            }
            if (coursePlayInfo != null) {
                intent.putExtra("coursePlayInfo", coursePlayInfo)
            }
            intent.putExtra("showClock", showClock)
            // NEW_TASK allows a non-Activity Context to start the page. SINGLE_TOP together with
            // CLEAR_TOP reuses an existing instance of this page instead of stacking another one,
            // and clears any activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

    /**
     * Details are loaded whatever happens to the add request: onFail and onSuccess both call
     * getCourseDetail. With no packageId, the request is skipped and the details load immediately.
     * The detail call reads the courseID property rather than the courseId parameter; initView
     * passes courseID, so the two agree there.
     */
    private fun addCourse(courseId: Long) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:addCourse")
        MonitorTime.start()
        packageId?.also {
            DataManager.getInstance()
                .addCourse(courseId, it)
                .subscribe(object : DataHelper.OnResultListener<Void> {
                    override fun onFail(code: Int?, message: String?) {
                        getCourseDetail(courseID)
                    }

                    override fun onSuccess(response: BaseResponse<Void>) {
                        getCourseDetail(courseID)
                    }
                })
        } ?: kotlin.run {
            getCourseDetail(courseID)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:addCourse")
    }

    /**
     * On failure, the server message is shown as a toast and the page keeps whatever detail it
     * already had. On success, the bean goes to setCourseData.
     */
    private fun getCourseDetail(courseId: Long) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getCourseDetail")
        MonitorTime.start()
        DataManager.getInstance()
            .getCourseDetail(courseId)
            .subscribe(object : DataHelper.OnResultListener<CourseDetailBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<CourseDetailBean>) {
                    setCourseData(response.data)
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:getCourseDetail")
    }

    /**
     * Returns null when both URLs are null. Otherwise each URL is passed through
     * FileUtils.getLocalPathOrUrl together with DownloadHelper.getParentPath. sectionId is always
     * 0 and isOwnCourse is always false.
     */
    private fun getCoursePlayInfo(audioUrl: String?, videoUrl: String?): CoursePlayInfo? {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getCoursePlayInfo")
        MonitorTime.start()
        if (audioUrl != null || videoUrl != null) {
            val coursePlayInfo = CoursePlayInfo()
            coursePlayInfo.courseType = 1
            coursePlayInfo.audioUrl = FileUtils.getLocalPathOrUrl(DownloadHelper.getParentPath(this), audioUrl)
            coursePlayInfo.videoUrl = FileUtils.getLocalPathOrUrl(DownloadHelper.getParentPath(this), videoUrl)
            coursePlayInfo.isOwnCourse = false
            // mediaType is 2 only when the video view's current play info has playType 2, and 1
            // otherwise, including when there is no play info. The value comes from what the view
            // already holds, not from which URL was passed. playAudio and playVideo call this
            // before setVideoAndAudioUrl, so the value reflects the item the view held before.
            coursePlayInfo.mediaType =
                if (video_view.getPlayInfo() != null && video_view.getPlayInfo()!!.playType == 2) {
                    2
                } else {
                    1
                }
            // Null before the first detail load, since mCourseDetailBean is still null then.
            coursePlayInfo.planId = mCourseDetailBean?.planId
            coursePlayInfo.packageId = mCourseDetailBean?.packageId
            coursePlayInfo.courseId = courseID
            coursePlayInfo.sectionId = 0
            coursePlayInfo.name = mCourseDetailBean?.name
            return coursePlayInfo
        } else {
            return null
        }
    }

    /**
     * Must run after courseID is set, because both pages are created with it. It must also run
     * before any setCourseData call, which reads page 0 of fragmentList.
     */
    private fun initTabLayout() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:initTabLayout")
        MonitorTime.start()
        fragmentList = mutableListOf<FragmentPagerAdapter.PageItem>()
        fragmentList?.add(FragmentPagerAdapter.PageItem("目录", NetDiskCourseCatalogFragment.newInstance(courseID)))
        fragmentList?.add(FragmentPagerAdapter.PageItem("资料", NetDiskCourseDataFragment.newInstance(courseID)))

        // 适配器中获取 item fragment
        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)

        // The pager gets its adapter before tab_layout is bound to it.
        view_page.adapter = adapter
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        tab_layout.setViewPager(view_page)
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:initTabLayout")
    }

    /**
     * Applies the speed from the app's global setting. When there is no setting or no speed, the
     * view's speed is left as it is.
     */
    private fun initVideoMultiple() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:initVideoMultiple")
        MonitorTime.start()
        val globalSetting = appModel.globalSetting
        globalSetting?.apply {
            if (null != speed) {
                video_view?.setPlayMultiple(speed)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:initVideoMultiple")
    }

    /**
     * Always returns false for this page, whatever the play state.
     */
    override fun getShowFloating(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:getShowFloating")
        MonitorTime.start()
        return false
    }

    /**
     * The view uses CoursePlayManager's shared video manager, so it plays through the singleton.
     * The view is kept alive, a completion listener is added, the URL source is reset, and the
     * saved speed is applied.
     */
    private fun initVideoView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:initVideoView")
        MonitorTime.start()
        video_view?.setKeepAlive(true)
        video_view?.setVideoManager(CoursePlayManager.getInstance().videoManager)
        // The listener is added to the shared manager each time this method runs. On completion it
        // shows a reminder toast, except when the item that finished is the fixed clip URL that
        // playAd plays.
        video_view.getVideoManager()?.addVideoEventListener(object : VideoEventListener {
            override fun onVideoEvent(code: String?, value: Any?) {
                when (code) {
                    "onCompletion" -> {
                        if (video_view.getPlayInfo()?.videoUrl != "https://media.example/PrivacyPolicyUserAgreement/cpa%E7%89%87%E5%A4%B4.mp4") {
                            showToast("学完记得打卡哦")
                        }
                    }
                }
            }
        })
        video_view.getVideoManager()?.setUrlSource("")
        initVideoMultiple()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:initVideoView")
    }

    /**
     * Every call overwrites the bean's packageId and planId with this page's values, so later
     * readers get the launch parameters. The bean reaches the catalogue fragment only while crouse
     * is still null. On that first load, the catalogue's clock dialog also opens if the showClock
     * extra is true. The title is refreshed on every call.
     */
    private fun setCourseData(data: CourseDetailBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:setCourseData")
        MonitorTime.start()
        mCourseDetailBean = data
        data.packageId = packageId
        data.planId = planId
        if (crouse == null) { //第一次赋值时，才需要给目录赋值
            // Acts only if page 0 is a NetDiskCourseCatalogFragment, which initTabLayout ensures.
            // If fragmentList is null, nothing happens.
            val fragment = fragmentList?.get(0)?.fragment
            if (fragment is NetDiskCourseCatalogFragment) {
                fragment.setCourseData(data)
                if (intent.getBooleanExtra("showClock", false))
                    fragment.showClockDialog()
            }
        }
        crouse = data
        tv_course_title.text = data.name
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:setCourseData")
    }

    /**
     * Portrait bar style: hidden navigation bar, dark status icons and full screen with system
     * window fitting. onConfigurationChanged applies it again after the device returns to
     * portrait.
     */
    override fun initImmersionBar() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:initImmersionBar")
        MonitorTime.start()
        ImmersionBar.with(this)
            .reset()
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .navigationBarColor(R.color.white)
            .statusBarColor(R.color.color_dark)
            .fullScreen(true)
            .init()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:initImmersionBar")
    }

    /**
     * Order matters here. Extras are read first, then the tabs that need courseID are built, then
     * the login banner is set. After that come the player and its resume position, and addCourse
     * runs last, so its result reaches fragments that already exist.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:initView")
        MonitorTime.start()
        courseID = intent.getLongExtra("courseId", 0)
        // getIntExtra returns -1 when doNewIntent left the extra out, and the checks below turn
        // that into null. A real id of -1 would also become null.
        packageId = intent.getIntExtra("packageId", -1)
        planId = intent.getIntExtra("planId", -1)
        val showClock = intent.getBooleanExtra("showClock", false)
        // getSerializableExtra returns null when the extra is absent, and the nullable cast passes
        // that null through.
        val coursePlayInfo = intent.getSerializableExtra("coursePlayInfo") as CoursePlayInfo?

        if (packageId == -1) {
            packageId = null
        }

        if (planId == -1) {
            planId = null
        }

        initTabLayout()
        // The banner and notice icon start out matching the current auth state, and onBaiduEvent
        // keeps them in step afterwards. If the user is not authorised and showClock was
        // requested, authorisation is requested immediately.
        if (!BaiduNetDiskManager.isAuth()) {
            v_notice_login.visibility = View.VISIBLE
            iv_notice.visibility = View.GONE
            if (showClock)
                BaiduNetDiskManager.getInstance().requestAuthInfo()
        } else {
            v_notice_login.visibility = View.GONE
            iv_notice.visibility = View.VISIBLE
        }
        // Does nothing until a loaded detail with a non-null detail field exists.
        iv_notice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                crouse?.detail?.let {
                    WebViewAlertDialog(it).show(supportFragmentManager, "WebViewAlertDialog")
                }
            }

        })
        // Records the tap with the current course's name, id and subject type, which are all null
        // before the first load, and then requests authorisation.
        v_notice_login?.setOnClickListener {
            SellaTiaCollect.courseDetailOper(this, "登录百度网盘", crouse?.name, crouse?.id, null, crouse?.subjectType)
            BaiduNetDiskManager.getInstance().requestAuthInfo()
        }
        initVideoView()
        // The saved history for this play info's key sets the start position. studyProgress is
        // multiplied by 1000, so a stored 75 is passed on as 75000. Without history, the start
        // position is 0. Nothing here starts playback.
        coursePlayInfo?.also {
            val historyEntity = RecordKV.getTimeEntity(RecordKV.generateKey(it))
            video_view.setVideoAndAudioUrl(it.videoUrl, it.audioUrl)
            historyEntity?.also { entity ->
                video_view.setStartProgress(entity.studyProgress * 1000)
            } ?: kotlin.run {
                video_view.setStartProgress(0)
            }
        }
        // Starts the add-then-detail chain that fills crouse and mCourseDetailBean.
        addCourse(courseID)
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_net_disk_course
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:loadData")
    }

    /**
     * While in full screen, Back only returns the player to the vertical layout. A second Back
     * then closes the page.
     */
    override fun onBackPressed() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:onBackPressed")
        MonitorTime.start()
        if (video_view.isFullScreen()) {
            video_view.verticalScreen()
        } else {
            super.onBackPressed()
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:onBackPressed")
    }

    /**
     * Subscribed to the tag_pause_video event. It pauses the video whatever Boolean the event
     * carries.
     */
    @Subscriber(tag = "tag_pause_video")
    public fun pauseVideoEvent(pause: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:pauseVideoEvent")
        MonitorTime.start()
        video_view.pauseVideo()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:pauseVideoEvent")
    }


    /**
     * Records the play way, publishes audio-only play info to CoursePlayManager, then loads the
     * URL as audio with no video and starts playing.
     */
    fun playAudio(url: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:playAudio")
        MonitorTime.start()
        SellaTiaCollect.coursePlayWay(this, null, packageId, mCourseDetailBean?.name, mCourseDetailBean?.id, mCourseDetailBean?.subjectType, "在线", "百度网盘", null)
        CoursePlayManager.instance.coursePlayInfo = getCoursePlayInfo(url, null)
        showLog("playVideo url = " + url)
        video_view.setVideoAndAudioUrl(null, url)
        video_view.startVideo()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:playAudio")
    }

    /**
     * Records the play way, publishes video play info to CoursePlayManager, then loads the URL as
     * video with no audio and starts playing.
     */
    fun playVideo(url: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:playVideo")
        MonitorTime.start()
        SellaTiaCollect.coursePlayWay(this, null, packageId, mCourseDetailBean?.name, mCourseDetailBean?.id, mCourseDetailBean?.subjectType, "在线", "百度网盘", null)
        CoursePlayManager.instance.coursePlayInfo = getCoursePlayInfo(null, url)
        showLog("playVideo url = " + url)
        video_view.setVideoAndAudioUrl(url, null)
        video_view.startVideo()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:playVideo")
    }

    fun showLoading() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:showLoading")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:showLoading")
    }

    fun showBottomDownload() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:showBottomDownload")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:showBottomDownload")
    }

    /**
     * Plays the fixed clip with all of the view's controls hidden, and leaves CoursePlayManager's
     * play info unchanged. The completion listener in initVideoView matches this same URL to skip
     * its toast, so the two strings must stay identical.
     */
    fun playAd() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:playAd")
        MonitorTime.start()
        video_view.setVideoAndAudioUrl("https://media.example/PrivacyPolicyUserAgreement/cpa%E7%89%87%E5%A4%B4.mp4", null)
        video_view.startVideo()
        video_view.hideAllView()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:playAd")
    }

    /**
     * auth_success replaces the login banner with the notice icon. exit_login pauses playback and
     * swaps them back. Other codes are only logged.
     */
    override fun onBaiduEvent(code: String, value: Any?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:onBaiduEvent")
        MonitorTime.start()
        showLog("code = $code \nvalue = $value")
        when (code) {
            "auth_success" -> {
                v_notice_login?.visibility = View.GONE
                iv_notice?.visibility = View.VISIBLE
            }
            "exit_login" -> {
                video_view?.pauseVideo()
                v_notice_login?.visibility = View.VISIBLE
                iv_notice?.visibility = View.GONE
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:onBaiduEvent")
    }

    /**
     * The shared player is released only when it is not playing, so playback still running
     * continues after the page is gone. The listener registered in onCreate is removed here.
     */
    override fun onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:onDestroy")
        MonitorTime.start()
        super.onDestroy()
        if (!CoursePlayManager.getInstance().isPlaying) {
            CoursePlayManager.getInstance().release()
        }
        BaiduNetDiskManager.getInstance().unregisterEventListener(this)
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:onDestroy")
    }

    /**
     * Registers for BaiduNetDiskManager events after super.onCreate. onDestroy removes the
     * registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:onCreate")
        MonitorTime.start()
        super.onCreate(savedInstanceState)
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:onCreate")
    }

    /**
     * Keeps the player's full-screen mode in step with orientation. In portrait, the player leaves
     * full screen and the portrait bar style is reapplied 200 ms later on video_view's queue. In
     * landscape, all bars are hidden and the player enters full screen. Each switch happens only
     * when the view is not already in that mode.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskCourseActivity", "method:onConfigurationChanged")
        MonitorTime.start()
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            video_view?.postDelayed(
                {
                    initImmersionBar()
                },
                200
            )

            if (video_view?.isFullScreen() == true) {
                video_view?.verticalScreen()
            }
        } else {
            ImmersionBar.with(this).reset().hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
            if (video_view?.isFullScreen() != true) {
                video_view?.horizontalScreen()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/NetDiskCourseActivity", "method:onConfigurationChanged")
    }
}
