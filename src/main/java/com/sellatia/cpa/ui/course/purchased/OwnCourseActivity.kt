/*
 * Plays a course the user owns, either online from a course id or offline from a serialized
 * CoursePlayInfo, and initData picks the mode from the intent. Online mode may first join the
 * course through its package, then loads the course detail and builds a two-page catalog and
 * materials pager. Section methods such as changeNowSection, showLastSection and onPlaySectionOver
 * report progress, update nowSection and nowSectionDetail, and drive the shared PlayVideoView.
 * Playback state is published to the CoursePlayManager singleton, which is released on destroy
 * only if nothing is playing. The companion launchers start the activity single-top and ask for
 * confirmation first when the small player is showing a different course.
 */
package com.sellatia.cpa.ui.course.purchased

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.HomePagePopupsBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.PracticeTopicBean
import com.sellatia.cpa.mvp.bean.course.CourseCatalogBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.course.CourseResultBean
import com.sellatia.cpa.mvp.bean.course.CourseSectionBean
import com.sellatia.cpa.mvp.bean.course.VideoMarkBean
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo
import com.sellatia.cpa.ui.course.download.BulkDownloadActivity
import com.sellatia.cpa.ui.course.notpurchased.CourseCommentActivity
import com.sellatia.cpa.ui.course.play.CoursePlayManager
import com.sellatia.cpa.ui.study.StudyPackageActivity
import com.sellatia.cpa.util.AppMarketUtil
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.DownloadHelper
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.ShareDialog
import com.sellatia.cpa.util.share.ShareBean
import com.sellatia.video.PlayVideoView
import com.sellatia.video.bean.TagBean

import kotlinx.android.synthetic.main.activity_own_course.*

import org.simple.eventbus.Subscriber

class OwnCourseActivity : BaseActivity() {

    /**
     * 0 means no course was given; initData finishes the activity when this is 0 and no
     * CoursePlayInfo was passed either.
     */
    var courseID: Long = 0L
    /**
     * Null when the intent had no package; initData maps the -1 extra default to null. A non-null
     * value makes addCourse join the course first and lets the buy bar open the package screen.
     */
    var packageId: Int? = null
    /**
     * Null when absent, mapped from the -1 extra default in initData; it is copied into
     * mCourseDetailBean and sent with changeSection.
     */
    var planId: Int? = null
    /**
     * A non-null value selects offline mode in initData; it is saved and restored through the
     * instance-state bundle.
     */
    var coursePlayInfo: CoursePlayInfo? = null
    /**
     * Set only by a successful getCourseDetail, with planId and packageId overwritten from this
     * activity. goAnalysisPage and goPracticePage dereference it with !!, so they need the detail
     * to have loaded.
     */
    var mCourseDetailBean: CourseDetailBean? = null

    /**
     * 是否购买过课程
     */
    var isHasBuyCourse:Boolean = false

    private var isFromOffLine:Boolean = false

    /**
     * Changed only by changeNowSection and showLastSection. It is read for the play-info name, the
     * next-section lookup and the all-learned check.
     */
    var nowSection: CourseCatalogBean.Data? = null
        private set

    /**
     * The setter keeps sectionId in step, so assigning null here also clears sectionId.
     */
    var nowSectionDetail: CourseSectionBean? = null
        set(value) {
            sectionId = value?.id
            field = value
        }

    /**
     * A new instance is created on every initTabLayout call, so it stays null until the first
     * course-detail response, success or failure.
     */
    var mOwnCourseCatalogFragment:OwnCourseCatalogFragment? = null

    //视频区域上显示的状态提示视图
    var practiceView:View? = null

    /**
     * Comes from the intent, the restored bundle, the nowSectionDetail setter or offline play
     * info, and is what onSaveInstanceState stores.
     */
    var sectionId:Long? = null

    override fun getShowFloating(): Boolean {
        return false
    }

    override fun loadData() {

    }

    /**
     * The video view is configured before initData, because initData may start online or offline
     * loading that ends in playback.
     */
    override fun initView() {
        initVideoView()

        val intent = intent

        //从 intent初始化数据
        initData(intent)
    }

    /**
     * Attaches the video manager held by the CoursePlayManager singleton instead of a new one, so
     * playback state goes through that shared manager.
     */
    private fun initVideoView() {
        video_view?.setKeepAlive(true)
        video_view?.setVideoManager(CoursePlayManager.getInstance().videoManager)

        //视频高度
        initVideoHeight()
        //初始化播放倍数
        initVideoMultiple()

        video_view?.setShowTag(true)
        video_view?.setInputTagListener(VideoInputTagListener(this))
    }

    /**
     * Offline mode hides sharing, download, comments, the title and the pager, so only the player
     * remains. It then fetches section detail to resume from the server's progress.
     */
    private fun offlineView() {
        iv_share.visibility = View.GONE
        v_line.visibility = View.GONE
        iv_download.visibility = View.GONE
        iv_comment.visibility = View.GONE
        tv_course_title.visibility = View.GONE
        tab_layout.visibility = View.GONE
        view_page.visibility = View.GONE

        //离线播放
        coursePlayInfo?.let { offlineGetSectionDetail(it) }
    }

    /**
     * Online mode shows the course controls, starts the join-then-detail chain and sets the click
     * handlers. The handlers are replaced each time this runs, while the video event listener on
     * the manager is added once per call.
     */
    private fun onlineView() {
        iv_share.visibility = View.VISIBLE
        v_line.visibility = View.VISIBLE
        iv_download.visibility = View.VISIBLE
        iv_comment.visibility = View.VISIBLE
        tv_course_title.visibility = View.VISIBLE
        tab_layout.visibility = View.VISIBLE
        view_page.visibility = View.VISIBLE

        addCourse(courseID)

        //下载
        iv_download.setOnClickListener {
            mCourseDetailBean?.let {
                // Page 1 of the pager is the materials page built in initTabLayout, so the
                // bulk-download screen gets mode 2 there and 0 on the catalog page.
                if (view_page.currentItem == 1) {
                    BulkDownloadActivity.newIntent(this@OwnCourseActivity, it, 2)
                } else {
                    BulkDownloadActivity.newIntent(this@OwnCourseActivity, it, 0)
                }
            }
        }
        //课程评论
        iv_comment.setOnClickListener {
            // The analytics event is sent even before the detail has loaded; the comment screen
            // opens only once mCourseDetailBean is set.
            SellaTiaCollect.courseDetailOper(this,"课程评价",mCourseDetailBean?.name,mCourseDetailBean?.id,null,mCourseDetailBean?.subjectType)
            if (mCourseDetailBean != null) {
                CourseCommentActivity.newIntent(this@OwnCourseActivity, mCourseDetailBean!!)
            }
        }
        //点击分享
        iv_share.setOnClickListener {
            // Same pattern as comments: the event is always logged, and the dialog is shown only
            // when the detail is present.
            SellaTiaCollect.courseDetailOper(this,"课程分享",mCourseDetailBean?.name,mCourseDetailBean?.id,null,mCourseDetailBean?.subjectType)
            if (mCourseDetailBean != null) {
                showShareDialog()
            }
        }

        video_view.getVideoManager()?.addVideoEventListener(OnlineVideoEventListener(this))

        video_view.setOnBackClick(object : PlayVideoView.OnBackClick{
            override fun onBackClick() {
                onBackPressed()
            }
        })
    }

    /**
     * Builds a type-1 share payload from the loaded detail; callers check first that
     * mCourseDetailBean is non-null.
     */
    private fun showShareDialog() {
        val bean = ShareBean(1)
        bean.url = "https://h5.example/courseShare?id=" + mCourseDetailBean?.id

        bean.title = mCourseDetailBean?.name
        bean.des = mCourseDetailBean?.description
        bean.thumbUrl = mCourseDetailBean?.shareCoverImg

        val shareDialog = ShareDialog(bean)
        shareDialog.show(supportFragmentManager,"ShareDialog")
    }

    //------------------------------------------------[播放相关]-------------------------------------------------------

    override fun initImmersionBar() {
        // Portrait bar setup. onConfigurationChanged applies it again after a return to portrait,
        // because landscape replaces it with all bars hidden.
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
    }

    override fun layoutId(): Int = R.layout.activity_own_course

    /**
     * The shared player is released only when it is not playing, so playback still running
     * outlives this screen.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (!CoursePlayManager.getInstance().isPlaying()) {
            CoursePlayManager.getInstance().release()
        }
    }

    /**
     * With SINGLE_TOP and CLEAR_TOP launches the existing instance gets the new extras here, and
     * initData decides whether anything changed.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { initData(it) }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * In fullscreen, back first returns the player to portrait; only a second press leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (video_view.isFullScreen()) {
            video_view.verticalScreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Reads the orientation now in effect. Portrait reapplies the bars 200 ms later and leaves
     * fullscreen if needed; landscape hides all bars and enters fullscreen. The isFullScreen
     * checks stop the view from switching into the mode it is already in.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            video_view?.postDelayed(object :Runnable{
                override fun run() {
                    this@OwnCourseActivity.initImmersionBar()
                }
            },200)

            if (video_view?.isFullScreen() == true) {
                video_view?.verticalScreen()
            }
        } else {
            ImmersionBar.with(this)
                    .reset()
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .fullScreen(true)
                    .init()
            if (video_view?.isFullScreen() != true) {
                video_view?.horizontalScreen()
            }
        }
    }

    /**
     * Returns null for null input. Audio and video paths resolve to a local download path or the
     * URL, mediaType is 2 when the view's current playType is 2 and 1 otherwise, and the name
     * comes from nowSection, so that should be set before playing.
     */
    private fun getCoursePlayInfo(data:CourseSectionBean?):CoursePlayInfo? {
        if (data == null) {
            return null
        }
        val coursePlayInfo = CoursePlayInfo().apply {
            courseType = 0
            audioUrl = FileUtils.getLocalPathOrUrl(DownloadHelper.getParentPath(this@OwnCourseActivity),data.appAudio)
            videoUrl = FileUtils.getLocalPathOrUrl(DownloadHelper.getParentPath(this@OwnCourseActivity),data.appVideo)
            mediaType = if(video_view.getPlayInfo()?.playType == 2){
                2
            }else {
                1
            }

            planId = mCourseDetailBean?.planId

            packageId = mCourseDetailBean?.packageId

            courseId = this@OwnCourseActivity.courseID

            sectionId = data.id

            name = this@OwnCourseActivity.nowSection?.content
        }

        return coursePlayInfo
    }

    /**
     * Walks every child of every chapter and returns false at the first one whose isFinished is
     * not 1, unless it is the currently selected section. Example: chapter [s1 finished, s2
     * current and unfinished] gives true. A null or empty list gives true.
     */
    private fun isCourseAllLearned():Boolean {
        val sectionList = mOwnCourseCatalogFragment?.listData
        val selectSection = nowSection
        sectionList?.forEach { chapter ->
            chapter.children.forEach {
                showLog(it.content + "  isFinished=" + chapter.isFinished)
                if (it.isFinished != 1 && (selectSection == null || selectSection.id != it.id)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Nullable ids are written only when present, so onRestoreInstanceState can tell absence apart
     * with containsKey.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        showLog(" onSaveInstanceState ")
        outState.let {

            it.putLong("courseId",this.courseID)
            packageId?.let { it1 -> outState.putInt("packageId",it1) }
            this.planId?.let { it1 -> outState.putInt("planId", it1) }
            this.sectionId?.let { it1 -> outState.putLong("sectionId", it1) }
            this.coursePlayInfo?.let {it1 -> outState.putSerializable("coursePlayInfo", it1) }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        showLog(" onRestoreInstanceState ")
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.let {
            this.courseID = it.getLong("courseId")
            // A missing packageId or planId comes back as null; a missing sectionId comes back as
            // 0, not null.
            this.packageId = if (it.containsKey("packageId")) it.getInt("packageId") else null
            this.planId = if (it.containsKey("planId")) it.getInt("planId") else null
            this.sectionId = it.getLong("sectionId")
            // The nullable cast lets a bundle saved without play info restore coursePlayInfo as
            // null.
            this.coursePlayInfo = it.getSerializable("coursePlayInfo") as CoursePlayInfo?
        }
    }

    /**
     * Missing extras read as sentinels: courseId 0, packageId, planId and sectionId -1. The
     * activity finishes when it has neither a course nor play info. It returns early when the
     * course, package, plan and play info match the current state. Otherwise it stores the values,
     * turns -1 into null and picks the mode.
     */
    private fun initData(intent: Intent) {
        val tempCourseId = intent.getLongExtra("courseId", 0L)
        val tempPackageId = intent.getIntExtra("packageId", -1)
        val tempPlanId = intent.getIntExtra("planId", -1)
        val tempSectionId = intent.getLongExtra("sectionId", -1L)
        val tempCoursePlayInfo = intent.getSerializableExtra("coursePlayInfo") as CoursePlayInfo?
        if (tempCourseId == 0L && tempCoursePlayInfo == null) {
            finish()
            return
        }

        // Relaunching with the same values keeps the current session instead of reloading the page
        // and restarting playback.
        if (tempCourseId == this.courseID
            && tempPackageId == this.packageId
            && tempPlanId == this.planId
                && tempCoursePlayInfo == this.coursePlayInfo)
            return

        this.courseID = tempCourseId
        this.packageId = tempPackageId
        this.planId = tempPlanId
        this.sectionId = tempSectionId
        this.coursePlayInfo = tempCoursePlayInfo

        // -1 stands for absent, because doNewIntent puts these extras only when they are non-null.
        if (tempPackageId == -1) {
            this.packageId = null
        }
        if (tempPlanId == -1) {
            this.planId = null
        }
        if (tempSectionId == -1L) {
            this.sectionId = null
        }

        // Play info is only passed by the offline launcher, so its presence alone selects offline
        // mode.
        if (coursePlayInfo != null) {
            offlineView()
        } else {
            onlineView()
        }
    }

    //------------------------------------------------[网络数据相关]-------------------------------------------------------

    //加入免费学习
    private fun addCourse(courseId: Long) {
        //如果是打包购买进来则直接免费学习
        if (packageId != null) {
            // The course detail is requested on both success and failure, so a failed join still
            // loads the page.
            DataManager.getInstance().addCourse(courseId, packageId)
                    .subscribe(object : DataHelper.OnResultListener<Void>{
                        override fun onFail(code: Int?, message: String?) {
                            getCourseDetail(this@OwnCourseActivity.courseID)
                        }

                        override fun onSuccess(response: BaseResponse<Void>) {
                            getCourseDetail(this@OwnCourseActivity.courseID)
                        }
                    })
        } else {
            getCourseDetail(this@OwnCourseActivity.courseID)
        }
    }

    //设置视频高度
    private fun initVideoHeight() {
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // Gives a 16:9 height from the screen width using integer division. Example: width 1080
        // gives 1080 / 16 = 67, then 67 * 9 = 603, not 607.5.
        params.height = (AppUtils.getPhoneWidthPixels(this) / 16 * 9)
        video_view.layoutParams = params
    }

    //获得云端设置的播放倍数
    private fun initVideoMultiple() {
        // Speed is applied only when the global settings exist and carry a speed; otherwise the
        // view keeps its default.
        val settings = appModel.globalSetting

        settings?.let {
            if (it.speed != null) {
                video_view?.setPlayMultiple(it.speed)
            }
        }
    }

    /**
     * On failure the pager is still built after the toast, so the catalog can load on its own. On
     * success the detail is stored, planId and packageId are copied in, and the buy bar shows when
     * isBought is 0.
     */
    private fun getCourseDetail(courseId:Long) {
        DataManager.getInstance()
            .getCourseDetail(courseId)
            .subscribe(object : DataHelper.OnResultListener<CourseDetailBean>{
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    initTabLayout()
                }

                override fun onSuccess(response: BaseResponse<CourseDetailBean>) {
                    mCourseDetailBean = response.data

                    mCourseDetailBean?.planId = this@OwnCourseActivity.planId
                    mCourseDetailBean?.packageId = packageId

                    tv_course_title.text = response.data.name
                    showBottomBuy(mCourseDetailBean?.isBought == 0)

                    initTabLayout()
                }

            })
    }

    /**
     * Each call makes new fragments: index 0 is the catalog, kept in mOwnCourseCatalogFragment,
     * and index 1 is the materials page, which the download button checks for.
     */
    private fun initTabLayout() {
        var list = ArrayList<FragmentPagerAdapter.PageItem>()
        mOwnCourseCatalogFragment = OwnCourseCatalogFragment.newInstance(courseID)
        list.add(FragmentPagerAdapter.PageItem("目录", mOwnCourseCatalogFragment!!))

        list.add(FragmentPagerAdapter.PageItem("资料",OwnCourseDataFragment.newInstance(this@OwnCourseActivity.courseID)))

        view_page.adapter = FragmentPagerAdapter(this.supportFragmentManager,list)
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        tab_layout.setViewPager(view_page)
    }

    private fun showEmptyView() {
        video_view.showEmptyLayout()
    }

    /**
     * Needs the detail loaded and section.examId set, or the !! throws. The response is cast to
     * MockResultBean for the result screen, and the loading dialog is dismissed on both paths.
     */
    internal fun goAnalysisPage(section: CourseCatalogBean.Data) {
        DataManager.getInstance().reportCourseTopic(mCourseDetailBean!!.examType, mCourseDetailBean!!.subjectType, section.examId!!)
                .subscribe(object : DataHelper.OnResultListener<CourseResultBean>{
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<CourseResultBean>) {
                        dismissLoadingDialog()

                        CoursePracticeResultActivity.newIntent(this@OwnCourseActivity, response.data as MockResultBean,mCourseDetailBean,section)
                    }
                })
    }

    /**
     * 当播放完成
     */
    fun onPlaySectionOver() {
        // The market dialog is triggered first. Then the catalog's next section decides the
        // overlay: type 1 offers the next lesson, and type 2 shows the result when finished with
        // an examId, otherwise the practice prompt. No next section shows the empty layout; any
        // other type changes nothing.
        checkShowMarketDialog()
        val sectionList = mOwnCourseCatalogFragment?.getNextSection(nowSection)

        if (sectionList != null) {
            if (sectionList.type == 1) {
                showPlayLastCourse(sectionList)
            } else if (sectionList.type == 2) {
                if (sectionList.isFinished == 1 && sectionList.examId != null) {
                    showPracticeResult(sectionList)
                } else {
                    showPracticeView(sectionList)
                }
            }
        } else {
            showEmptyView()
        }
    }

    /**
     * 显示应用市场弹窗
     */
    private fun checkShowMarketDialog() {
        showLog("checkShowMarketDialog")
        // The can-show flag is set before the call, so the dialog is allowed each time a section
        // finishes.
        AppMarketUtil.getInstance().setCanShowDialog(true)
        AppMarketUtil.getInstance().showMarketDialog(supportFragmentManager)
    }

    /**
     * Without a paperId only a toast is shown. Otherwise the topics are fetched and the topic
     * screen opens, which needs mCourseDetailBean to be non-null.
     */
    fun goPracticePage(section: CourseCatalogBean.Data) {
        if (section.paperId == null) {
            showToast("暂无练习题")
        } else {
            DataManager.getInstance().courseListTopic(section.paperId!!)
                    .subscribe(object: DataHelper.OnResultListener<PracticeTopicBean>{
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                        }

                        override fun onSuccess(response: BaseResponse<PracticeTopicBean>) {
                            CourseTopicActivity.newIntent(this@OwnCourseActivity,response.data,mCourseDetailBean!!,section)
                        }
                    })
        }
    }

    /**
     * The detail is stored before playSection, so sectionId and the play info match the section
     * that is playing.
     */
    fun getSectionDetailAndPlay(data: CourseCatalogBean.Data) {
        DataManager.getInstance().getSectionDetail(data.id)
                .subscribe(object: DataHelper.OnResultListener<CourseSectionBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<CourseSectionBean>) {
                        nowSectionDetail = response.data
                        playSection(response.data)
                    }
                })
    }

    fun playExplanationAfterClass(data: CourseCatalogBean.Data) {
        getSectionDetailAndPlay(data)
    }

    /**
     * Inflates a new completion view on each call and hands it to the player as its overlay.
     */
    internal fun showPlayCompletionAnim() {
        val completionView = View.inflate(this, R.layout.view_video_status_completion_layout, null)
        video_view.showCustomView(completionView)
    }

    /**
     * 获取视频标记
     */
    internal fun getVideoTag(sectionId: Long?) {
        // Only positive ids are queried. Null or 0, which a restored bundle can yield, leaves the
        // current tags in place.
        if (sectionId != null && sectionId > 0) {
            DataManager.getInstance().listVideoMark(sectionId)
                .subscribe(object : DataHelper.OnResultListener<List<VideoMarkBean>>{
                    override fun onFail(code: Int?, message: String?) {
                        setVideoTagList(null)
                    }

                    override fun onSuccess(response: BaseResponse<List<VideoMarkBean>>) {
                        setVideoTagList(response.data)
                    }
                })
        }
    }

    /**
     * A null or empty list gives an empty tag list, which clears the player's marks; each mark
     * maps id, content, picture and time one-to-one.
     */
    private fun setVideoTagList(list:List<VideoMarkBean>?) {
        val tagList = ArrayList<TagBean>()
        if (list != null && list.isNotEmpty()) {
            list.forEach {
                val tagBean = TagBean()
                tagBean.id = it.id
                tagBean.content = it.content
                tagBean.imgUrl = it.picUrl
                tagBean.time = it.pointTime
                tagList.add(tagBean)
            }
        }

        video_view.setVideoTagList(tagList)
    }

    /**
     * 显示底部购买
     */
    fun showBottomBuy(show: Boolean) {
        // show is true when the course is not bought, so isHasBuyCourse is its inverse. The buy
        // click opens the package screen only when packageId is set, but finishes this activity in
        // every case.
        isHasBuyCourse = !show
        if (show) {
            ll_bottom_buy.visibility = View.VISIBLE
            ll_bottom_buy.setOnClickListener {
                //打包购买
                if (packageId != null) {
                    StudyPackageActivity.newIntent(this@OwnCourseActivity,packageId!!, planId, null)
                }

                finish()
            }
            iv_download.visibility = View.GONE
            iv_comment.visibility = View.GONE
        } else {
            ll_bottom_buy.visibility = View.GONE
            iv_download.visibility = View.VISIBLE
            iv_comment.visibility = View.VISIBLE
        }
    }

    /**
     * Stops playback and reuses one lazily inflated practiceView for all three overlays. The icon
     * is set here only when the view is first inflated. The label shows the topic count, and a tap
     * selects the section in the catalog.
     */
    fun showPracticeView(section: CourseCatalogBean.Data) {
        video_view.stopVideo()
        if (practiceView == null) {
            practiceView = View.inflate(this, R.layout.view_video_status_layout, null)
            practiceView?.findViewById<ImageView>(R.id.iv_status)?.setImageResource(R.mipmap.ic_video_go_practice)
        }
        video_view.showCustomView(practiceView!!)

        practiceView?.findViewById<TextView>(R.id.tv_status)?.text = "点击进入习题(${section.topicNum}题)"
        practiceView?.findViewById<TextView>(R.id.tv_section_name)?.text = section.content
        practiceView?.visibility = View.VISIBLE
        practiceView?.setOnClickListener {
            mOwnCourseCatalogFragment?.setSelectSection(section)
        }
    }

    //显示练习结果
    fun showPracticeResult(section: CourseCatalogBean.Data) {
        // Same shared overlay as the practice prompt, but the icon is always reset, because
        // another overlay may have changed it.
        video_view.stopVideo()
        if (practiceView == null) {
            practiceView = View.inflate(this, R.layout.view_video_status_layout, null)
        }
        video_view.showCustomView(practiceView!!)

        practiceView?.findViewById<ImageView>(R.id.iv_status)?.setImageResource(R.mipmap.ic_video_go_practice)
        practiceView?.findViewById<TextView>(R.id.tv_status)?.text = "点击查看结果"
        practiceView?.findViewById<TextView>(R.id.tv_section_name)?.text = section.content
        practiceView?.visibility = View.VISIBLE
        practiceView?.setOnClickListener {
            mOwnCourseCatalogFragment?.setSelectSection(section)
        }
    }

    /**
     * Shared overlay with the play icon; a tap selects the next section in the catalog so it gets
     * played.
     */
    fun showPlayLastCourse(section: CourseCatalogBean.Data) {
        video_view.stopVideo()

        if (practiceView == null) {
            practiceView = View.inflate(this, R.layout.view_video_status_layout, null)
        }

        video_view.showCustomView(practiceView!!)
        practiceView?.findViewById<ImageView>(R.id.iv_status)?.setImageResource(R.mipmap.ic_video_play)
        practiceView?.findViewById<TextView>(R.id.tv_status)?.text = "继续学习下一节"
        practiceView?.findViewById<TextView>(R.id.tv_section_name)?.text = section.content
        practiceView?.visibility = View.VISIBLE
        practiceView?.setOnClickListener {
            mOwnCourseCatalogFragment?.setSelectSection(section)
        }
    }

    /**
     * Reports the change, marks the explanation flag and sets the detail before nowSection. Type 1
     * plays the detail directly. Type 2 clears the player, then replays the explanation via a
     * fresh fetch, opens the analysis for a finished exam, or opens practice and shows the prompt.
     */
    fun changeNowSection(section: CourseCatalogBean.Data,sectionDetail: CourseSectionBean,isPlayExplanation: Boolean) {
        changeNowLearnSection(section)
        sectionDetail.isPlayExplanation = isPlayExplanation
        nowSectionDetail = sectionDetail

        nowSection = section
        if (section.type == 1) {
            playSection(sectionDetail)
        } else if (section.type == 2) {
            playSection(null)
            if (isPlayExplanation) {
                getSectionDetailAndPlay(section)
            } else {
                if (section.isFinished == 1 && section.examId != null) {
                    execute { goAnalysisPage(section) }
                }
                else {
                    goPracticePage(section)
                    showPracticeView(section)
                }
            }
        }
    }

    /**
     * Like changeNowSection without the explanation flag. For a finished exam section it refetches
     * and plays when the small player is showing; otherwise it clears the player and shows the
     * result overlay.
     */
    fun showLastSection(section: CourseCatalogBean.Data,sectionDetail: CourseSectionBean) {

        changeNowLearnSection(section)

        nowSectionDetail = sectionDetail

        nowSection = section
        if (section.type == 1) {
            playSection(sectionDetail)
        } else if (section.type == 2) {
            if (section.isFinished == 1 && section.examId != null) {
                if (CoursePlayManager.getInstance().isShowing()) {
                    getSectionDetailAndPlay(section)
                } else {
                    playSection(null)
                    showPracticeResult(section)
                }
            } else {
                playSection(null)
                showPracticeView(section)
            }
        }
    }

    /**
     * 记录当前学习的小节
     */
    private fun changeNowLearnSection(tempSection: CourseCatalogBean.Data) {
        // Same playType-to-type mapping as getCoursePlayInfo: 2 for audio-style play, 1 otherwise.
        val videoType = if (video_view?.getPlayInfo()?.playType == 2) {
            2
        } else {
            1
        }

        DataManager.getInstance().changeSection(planId, packageId, courseID, tempSection.id, videoType)
                .subscribe(object : DataHelper.OnResultListener<Void>{
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<Void>) {
                        // Refreshing on success lets the catalog show the new current section from
                        // the server.
                        mOwnCourseCatalogFragment?.refresh()
                    }
                })

        // The title changes at once and does not wait for the server reply.
        video_view?.setVideoName(tempSection.content)
    }

    fun pauseVideo() {
        video_view?.pauseVideo()
    }

    /**
     * Event-bus handler for the tag; it pauses whatever value is posted and does not read the
     * Boolean.
     */
    @Subscriber(tag = "tag_pause_video")
    fun pauseVideoEvent(pause: Boolean) {
        video_view.pauseVideo()
    }

    //------------------------------------------------[数据获取]-----------------------

    fun checkNetWork() {
        // Only the failure path acts, with a toast and dismissing the loading dialog; a successful
        // response is ignored.
        DataManager.getInstance()
                .getHomePagePopups()
                .subscribe(object : DataHelper.OnResultListener<HomePagePopupsBean>{
                    override fun onFail(code: Int?, message: String?) {
                        dismissLoadingDialog()
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<HomePagePopupsBean>) {
                    }

                })
    }

    /**
     * Stored progress is multiplied by 1000 for the start position, e.g. 75 becomes 75000; null
     * starts at 0. The sectionId is taken from the play info so tags and saved state follow it.
     */
    fun offLinePlayCoursePlayInfo(coursePlayInfo: CoursePlayInfo) {
        video_view.setVideoAndAudioUrl(coursePlayInfo.videoUrl, coursePlayInfo.audioUrl)

        if (coursePlayInfo.studyProgress != null) {
            video_view.setStartProgress(coursePlayInfo.studyProgress * 1000)
        } else {
            video_view.setStartProgress(0)
        }

        sectionId = coursePlayInfo.sectionId
        getVideoTag(sectionId)

        CoursePlayManager.getInstance().setCoursePlayInfo(coursePlayInfo)
    }

    /**
     * Resumes from the server's progress when it is positive, and otherwise keeps the stored
     * value. A failed request still plays offline with what was stored.
     */
    private fun offlineGetSectionDetail(coursePlayInfo: CoursePlayInfo) {
        DataManager.getInstance().getSectionDetail(coursePlayInfo.sectionId)
                .subscribe(object : DataHelper.OnResultListener<CourseSectionBean>{
                    override fun onFail(code: Int?, message: String?) {
                        offLinePlayCoursePlayInfo(coursePlayInfo)
                    }

                    override fun onSuccess(response: BaseResponse<CourseSectionBean>) {
                        if (response.data.studyProgress > 0) {
                            coursePlayInfo.setStudyProgress(response.data.studyProgress)
                        }
                        offLinePlayCoursePlayInfo(coursePlayInfo)
                    }
                })
    }

    /**
     * Null clears the view's play info and the manager's. For a section with neither video nor
     * audio it only shows a toast and returns, leaving the previous playback state. Below 90
     * percent it resumes, e.g. progress 120 starts at 120000 with a restart option; at 90 percent
     * or more it starts from 0.
     */
    fun playSection(sectionInfo: CourseSectionBean?) {
        if (sectionInfo != null) {

            if (StringUtils.isEmpty(sectionInfo.appVideo) && StringUtils.isEmpty(sectionInfo.appAudio)) {
                showToast("暂无内容，正在积极准备中")
                return
            }

            //将视频标记设置
            setVideoTagList(null)
            getVideoTag(sectionInfo.id)

            video_view.setVideoAndAudioUrl(FileUtils.getLocalPathOrUrl(DownloadHelper.getParentPath(this), sectionInfo.appVideo),FileUtils.getLocalPathOrUrl(DownloadHelper.getParentPath(this), sectionInfo.appAudio))

            if (sectionInfo.mediaType == 2) {
                video_view.changeToPlayAudio()
            } else {
                video_view.changeToPlayVideo()
            }
            if (sectionInfo.studyPercent < 90) {
                if (sectionInfo.studyProgress != 0L) {
                    video_view.showReStart()
                }
                video_view.setStartProgress(sectionInfo.studyProgress * 1000)
            } else {
                video_view.setStartProgress(0)
            }

            // Publishing the play info to the manager lets other screens see which course and
            // section is playing.
            CoursePlayManager.getInstance().coursePlayInfo = getCoursePlayInfo(sectionInfo)

            SellaTiaCollect.coursePlayWay(this,null,packageId,mCourseDetailBean?.name,mCourseDetailBean?.id,mCourseDetailBean?.subjectType,"在线","自有",sectionInfo.id)
        } else {
            video_view.setPlayInfo(null)
            CoursePlayManager.getInstance().coursePlayInfo = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A screen started with REQUEST_PRACTICE_TOPIC returning RESULT_OK moves on the same way
        // as a finished video.
        if (requestCode == REQUEST_PRACTICE_TOPIC && resultCode == Activity.RESULT_OK) {
            onPlaySectionOver()
        }
    }

    companion object {
        fun newIntent(context: Context, courseId:Long,packageId: Int?,planId: Int?) {
            newIntent(context,courseId,packageId,planId,null)
        }

        /**
         * With a FragmentActivity and the small player showing another course, a dialog asks
         * first, and only the right button launches. From any other context the other course is
         * released and the launch goes ahead at once.
         */
        fun newIntent(context: Context, courseId:Long,packageId: Int?,planId: Int?,sectionId: Long?) {
            if(context is FragmentActivity){
                if (CoursePlayManager.getInstance().isShowing() && CoursePlayManager.getInstance().coursePlayInfo.courseId != courseId) {
                    CommonConfirmDialog.getBuilder()
                            .setInfo("你当前小窗正在播放《${CoursePlayManager.getInstance().coursePlayInfo.name}》,是否要切换到点击课程")
                            .setTitle("提示")
                            .setLeftButtonText("否")
                            .setRightButtonText("是")
                            .setRightButtonColor(R.color.text_black)
                            .setLeftButtonColor(R.color.text_black)
                            .setRightButtonOnClick(View.OnClickListener {
                                doNewIntent(context,courseId,packageId,planId,sectionId)
                            })
                            .build()
                            .show(context.supportFragmentManager, "showChangePlay")
                } else {
                    doNewIntent(context,courseId,packageId,planId,sectionId)
                }
            }else{
                if (CoursePlayManager.getInstance().isShowing() && CoursePlayManager.getInstance().coursePlayInfo.courseId != courseId) {
                    CoursePlayManager.getInstance().release()
                }
                doNewIntent(context,courseId,packageId,planId,sectionId)
            }
        }

        /**
         * Extras are written only for non-null values, which initData reads back as sentinels.
         * NEW_TASK allows non-activity contexts, and SINGLE_TOP with CLEAR_TOP reuses an existing
         * instance through onNewIntent.
         */
        private fun doNewIntent(context: Context,courseId: Long,packageId: Int?,planId: Int?,sectionId: Long?) {
            val intent = Intent(context, OwnCourseActivity::class.java)
            intent.putExtra("courseId", courseId)
            if (packageId != null) {
                intent.putExtra("packageId", packageId)
            }
            if (planId != null) {
                intent.putExtra("planId", planId)
            }
            if (sectionId != null) {
                intent.putExtra("sectionId", sectionId)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }

        val REQUEST_PRACTICE_TOPIC = 1001

        /**
         * Null play info is ignored. isOffLine is set on the caller's object before launch, and
         * the switch check compares the play info's courseId with the one playing.
         */
        fun newIntentOffline(context: Context, coursePlayInfo: CoursePlayInfo?) {
            if (coursePlayInfo == null) return

            coursePlayInfo.isOffLine = true
            if(context is FragmentActivity){
                if (CoursePlayManager.getInstance().isShowing() && CoursePlayManager.getInstance().coursePlayInfo.courseId != coursePlayInfo.courseId) {
                    CommonConfirmDialog.getBuilder()
                            .setInfo("你当前小窗正在播放《${CoursePlayManager.getInstance().coursePlayInfo.name}》,是否要切换到点击课程")
                            .setTitle("提示")
                            .setLeftButtonText("否")
                            .setRightButtonText("是")
                            .setRightButtonColor(R.color.text_black)
                            .setLeftButtonColor(R.color.text_black)
                            .setRightButtonOnClick(View.OnClickListener {
                                doNewIntentOffline(context,coursePlayInfo)
                            })
                            .build()
                            .show(context.supportFragmentManager, "showChangePlay")
                } else {
                    doNewIntentOffline(context,coursePlayInfo)
                }
            }else{
                if (CoursePlayManager.getInstance().isShowing() && CoursePlayManager.getInstance().coursePlayInfo.courseId != coursePlayInfo.courseId) {
                    CoursePlayManager.getInstance().release()
                }
                doNewIntentOffline(context,coursePlayInfo)
            }
        }

        /**
         * Only the play info is sent, so initData reads courseId as 0 and selects offline mode.
         */
        private fun doNewIntentOffline(context: Context,coursePlayInfo: CoursePlayInfo) {
            val intent = Intent(context, OwnCourseActivity::class.java)
            intent.putExtra("coursePlayInfo", coursePlayInfo)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
        }
    }

}
