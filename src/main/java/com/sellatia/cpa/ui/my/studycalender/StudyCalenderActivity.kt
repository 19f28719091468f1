/*
 * Shows one user's study calendar page: a profile header, that user's first two honors,
 * per-subject study statistics and a floating like button. Each network request goes through
 * DataManager; on success the result is stored in a field and pushed into the views. The share,
 * edit and like actions later read those stored fields, so they only take effect once the loads
 * have finished. Two fragments embedded in the layout receive the user id and the current subject
 * choice. A "refresh_study_calendar" event reloads the page when it names the same user.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.TabEntity
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.bean.calendar.CalendarMainInfoBean
import com.sellatia.cpa.mvp.bean.calendar.HonorBean
import com.sellatia.cpa.mvp.bean.calendar.LikeInfoBean
import com.sellatia.cpa.mvp.bean.calendar.SubjectStudyDataBean
import com.sellatia.cpa.ui.my.honor.HonorActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.widget.calendar.HorizontalRadioGroup
import com.sellatia.cpa.widget.calendar.LikeFloatingView
import com.sellatia.cpa.widget.calendar.StudyCalendarSubjectView

import kotlinx.android.synthetic.main.activity_study_calender.*

import org.simple.eventbus.Subscriber

open class StudyCalenderActivity : BaseActivity(){

    /**
     * 进入学习日历页面
     */
    companion object{

        /**
         * Starts the activity directly and returns nothing. The "userId" extra key must match the
         * one read in onCreate.
         */
        fun newIntent(context: Context, userId:Long){
            val intent =Intent(context,StudyCalenderActivity::class.java)
            intent.putExtra("userId",userId)
            context.startActivity(intent)
        }
    }


    /**
     * Looked up from the layout in initView, so it is null before then.
     */
    var fragmentCalendar:CalendarFragment? = null

    var fragmentChat:ChatFragment? = null

    /**
     * Only entries 0 and 1 are used: the header shows them and the share page receives them.
     */
    var homeHonorResponse: BaseResponse<List<HonorBean>>? = null

    /**
     * Set by getMainData. The edit button and the first-setting dialog do nothing while it is
     * null.
     */
    var mCalendarMainInfoBean: CalendarMainInfoBean? = null

    /**
     * Filled by getLikeInfo. addLike ignores taps until it is non-null.
     */
    var mLikeInfoBean: LikeInfoBean? = null

    var floatingView: LikeFloatingView? = null

    //记录选中的学科
    var selectSubject:ExamTypeBean.Subject? = null

    /**
     * 页面的用户id
     */
    var userId:Long = 0

    override fun initImmersionBar() {
        ImmersionBar.with(this).titleBar(cl_top_view).statusBarDarkFont(true)
            .navigationBarColor(R.color.white).autoDarkModeEnable(true).init()
    }

    override fun layoutId(): Int {
        return R.layout.activity_study_calender
    }

    override fun initView() {
        // The "as" cast throws if the layout lacks this fragment or it has another type. So the
        // safe calls below only guard against later resets.
        fragmentCalendar = supportFragmentManager.findFragmentById(R.id.fragment_today_detail) as CalendarFragment
        fragmentChat = supportFragmentManager.findFragmentById(R.id.fragment_chat) as ChatFragment
        fragmentCalendar?.setUserId(userId)
        fragmentChat?.setUserId(userId)
        // Only the chat fragment is refreshed here. The calendar fragment is refreshed only by
        // refreshStudyCalendar.
        fragmentChat?.refreshData()


        // Besides building the subject chips, this already requests statistics for all subjects.
        initSubjectStudyRG()

        initScrollView()

        iv_edit.setOnClickListener {
            //编辑个人档案
            mCalendarMainInfoBean?.let {
                // A tap before the main info has loaded is silently ignored.
                val calendarSettingDialog = CalendarSettingDialog(it)
                calendarSettingDialog.show(supportFragmentManager,"CalendarSettingDialog")
            }
        }

        // Honors are clickable and editing is offered only when the page belongs to the logged-in
        // user.
        if(isOwnRecord()){
            //展示荣誉勋章可点击
            iv_honor_arrow.visibility = View.VISIBLE
            cl_honor.setOnClickListener{
                if(isOwnRecord()){
                    intentTo(HonorActivity::class.java)
                }
            }

            iv_edit.visibility = View.VISIBLE
        }else{
            iv_honor_arrow.visibility = View.GONE
            iv_edit.visibility = View.GONE
        }



        // Any of these arguments may be null if its load has not finished: the two honors, the
        // main info, the calendar fragment's selected day and the chat settings.
        iv_share.setOnClickListener {

            //跳转到分享页面

            ShareCalendarActivity.newIntent(userId,this,homeHonorResponse?.data?.getOrNull(0),homeHonorResponse?.data?.getOrNull(1),mCalendarMainInfoBean,fragmentCalendar?.mSelectDateStudyDetail,selectSubject,fragmentChat?.timeType,fragmentChat?.chatDataType)
        }

        // The guard keeps a single floating view even if initView runs again.
        if(floatingView == null){
            floatingView = LikeFloatingView(this)

            floatingView?.showFloat()

            floatingView?.setOnClickListener{
                //点赞
                addLike()
            }
        }

        getLikeInfo()

        initStudyTabLayout()

    }

    /**
     * Also called from refreshStudyCalendar, so both requests are repeated on each matching
     * refresh event.
     */
    override fun loadData() {
        getHonor()
        getMainData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the id is set before anything the base class runs during
        // creation. If the extra is missing, it stays 0.
        userId = intent.getLongExtra("userId",userId)
        super.onCreate(savedInstanceState)

    }

    /**
     * 点赞
     */
    private fun addLike(){
        // Taps before getLikeInfo succeeds do nothing.
        if(mLikeInfoBean == null) return
        //已经点赞了就取消点赞
        if((mLikeInfoBean?.isLiked?:0) == 1){
            DataManager.getInstance().unLike(userId).subscribe(object : DataHelper.OnResultListener<Void>{
                override fun onSuccess(response: BaseResponse<Void>) {
                    mLikeInfoBean?.isLiked = 0
                    // The count is adjusted locally instead of being fetched again, so 5 becomes
                    // 4. The !! throws if likeCount is null.
                    mLikeInfoBean?.likeCount = mLikeInfoBean?.likeCount!!-1
                    setLikeInfo(mLikeInfoBean!!)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

            })
        }else {
            DataManager.getInstance().addlike(userId)
                .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    mLikeInfoBean?.isLiked = 1
                    mLikeInfoBean?.likeCount = mLikeInfoBean?.likeCount!!+1
                    setLikeInfo(mLikeInfoBean!!)
                    // The animation plays only when a like is added, not when it is removed.
                    floatingView?.showAnimation()
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

            })
        }

    }

    /**
     * Keeps the bean and the floating view's counter in step. Both the initial load and each
     * toggle go through here.
     */
    private fun setLikeInfo(data:LikeInfoBean){
        mLikeInfoBean = data
        floatingView?.setLikeCount(data.likeCount)
    }


    private fun setHonorData(response:BaseResponse<List<HonorBean>>){
        //获取前两个荣誉

        homeHonorResponse = response

        // getOrNull lets a list of zero or one honor pass without an index error. With an empty
        // list no view is changed.
        val honor1 = response.data.getOrNull(0)
        val honor2 = response.data.getOrNull(1)

        if(honor1 != null){
            cl_honor_empty.visibility = View.GONE
            ll_honor_show.visibility = View.VISIBLE
            cl_honor_1.visibility = View.VISIBLE
            tv_honor_1.text = honor1.name
            Glide.with(this).load(honor1.medalLight).into(iv_honor_1)
        }

        if(honor2 != null){
            cl_honor_2.visibility = View.VISIBLE
            tv_honor_2.text = honor2.name
            Glide.with(this).load(honor2.medalLight).into(iv_honor_2)
        }
    }

    /**
     * A tag that is not a Subject requests nothing.
     */
    private fun getSubject(tag:Any?){
        if(tag is ExamTypeBean.Subject){
            val arrayList = ArrayList<Int>()

            arrayList.add(tag.dictCode)

            getStudySubjectData(arrayList)
        }

    }

    /**
     * Collects the dictCode of every subject under the currently selected exam type.
     */
    private fun getAllSubject(){
        //获取全科数据

        val arrayList = ArrayList<Int>()
        appModel.getSelectExamType().children.forEach {
            arrayList.add(it.dictCode)
        }

        getStudySubjectData(arrayList)
    }

    /**
     * The parameter shadows the field of the same name. Only the argument is read here.
     */
    private fun setMainData(mCalendarMainInfoBean:CalendarMainInfoBean){
        tv_user_name.text  = mCalendarMainInfoBean.userInfo.userName

        uav_logo.setUserLogoUrl(mCalendarMainInfoBean.userInfo.avatar)

        if(mCalendarMainInfoBean.userInfo.isVip == 1){
            iv_is_vip.visibility = View.VISIBLE
        }else{
            iv_is_vip.visibility = View.GONE
        }

        // The string templates turn the numeric totals into text.
        tv_year_topic_number.text = "${mCalendarMainInfoBean.studyInfo.totalNum}"

        tv_year_learn_time.text = "${mCalendarMainInfoBean.studyInfo.totalStudyMinutes}"

        tv_motto.text = mCalendarMainInfoBean.configInfo.motto


    }

    fun getHonor(){
        DataManager.getInstance().searchBestBadgeOwn(userId).subscribe(object : DataHelper.OnResultListener<List<HonorBean>>{
            override fun onSuccess(response: BaseResponse<List<HonorBean>>) {
                setHonorData(response)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }


    fun getMainData(){
        DataManager.getInstance().calendarMainPageInfo(userId).subscribe(object :DataHelper.OnResultListener<CalendarMainInfoBean>{
            override fun onSuccess(response: BaseResponse<CalendarMainInfoBean>) {
                mCalendarMainInfoBean = response.data

                setMainData(response.data)

                // Called after the field is assigned, because the dialog reads
                // mCalendarMainInfoBean.
                showFirstSettingDialog()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

        })
    }

    private fun initScrollView(){
        scroll_view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // The top bar fades in linearly over the first 200dp of scrolling. If 200dp
                // converts to 600 px, scrollY 150 gives alpha 0.25, and anything past 600 gives 1.
                if(scrollY> AppUtils.dp2px(this@StudyCalenderActivity,200f)){
                    v_top.alpha = 1f
                }else{
                    // toFloat makes this a float division. Integer division would leave alpha at 0
                    // until the threshold.
                    val alpha  = scrollY.toFloat()/AppUtils.dp2px(this@StudyCalenderActivity,200f)

                    v_top.alpha = alpha.toFloat()

                }
            }

        })
    }


    /**
     * Tab 0 shows study data filtered by subject. Tab 1 shows cloud drive data, which has no
     * subject filter.
     */
    private fun initStudyTabLayout(){
        val studyDataTitle = ArrayList<CustomTabEntity>()

        studyDataTitle.add(TabEntity("学习数据"))
        studyDataTitle.add(TabEntity("网盘数据"))

        tab_layout_study_data_title.setTabData(studyDataTitle)

        tab_layout_study_data_title.currentTab = 0

        tab_layout_study_data_title.setOnTabSelectListener(object:OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                when(position){
                    0->{
                        //切换到学习数据，显示选择的科目信息
                     rg_subject_study.visibility = View.VISIBLE
                     // A null selectSubject means the "all" chip is checked.
                     if(selectSubject == null){
                         //选择了全部

                         getAllSubject()
                     }else{
                         getSubject(selectSubject!!)
                     }
                        fragmentChat?.setSelectSubject(selectSubject)
                    }
                    1->{
                        //切换到网盘数据，不显示选择信息
                        rg_subject_study.visibility = View.GONE
                        // Passing an empty list clears the subject rows without making a request.
                        setSubjectListData(ArrayList())
                        fragmentChat?.setSelectSubject(null)
                    }

                }

                // The chat fragment is told the tab index after either branch.
                fragmentChat?.setShowStudyDataType(position)
            }

            override fun onTabReselect(position: Int) {

            }

        })

    }

    /**
     * 初始化 RadioGroup
     */
    private fun initSubjectStudyRG(){
        // The list is cleared before items are added, so calling this again does not duplicate
        // chips. The "all" chip's null tag is how the listener and the tab handler tell "all"
        // apart from a single subject.
        rg_subject_study?.removeAllItem()
        rg_subject_study?.addItem("全部",null)

        appModel.getSelectExamType().children.forEach {
            rg_subject_study?.addItem(it.dictCodeDescription,it)
        }

        rg_subject_study.setOnItemCheckedListener(object : HorizontalRadioGroup.OnItemCheckedListener{
            override fun onItemChecked(index: Int, tag: Any?) {
                if(tag == null){
                    getAllSubject()
                }else{
                    getSubject(tag)
                }

                // Only Subject objects or null are added as tags, so this nullable cast matches
                // every item.
                selectSubject = tag as ExamTypeBean.Subject?

                fragmentChat?.setSelectSubject(selectSubject)

            }
        })
        // Initial load: all subjects, matching the "all" chip being the default.
        getAllSubject()
    }


    /**
     * Each response replaces the subject rows shown under the chips.
     */
    fun getStudySubjectData(subjectTypes:List<Int>){
        DataManager.getInstance().subjectStatistics(userId,subjectTypes).subscribe(object :DataHelper.OnResultListener<List<SubjectStudyDataBean>>{
            override fun onSuccess(response: BaseResponse<List<SubjectStudyDataBean>>) {
                setSubjectListData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

        })
    }


    /**
     * Old rows are removed first so results do not pile up. An empty list leaves the section
     * blank.
     */
    private fun setSubjectListData(data: List<SubjectStudyDataBean>){
        //显示数据
        ll_subject?.removeAllViews()

        data.forEach{

            val studyCalendarSubjectView = StudyCalendarSubjectView(this)
            // The view receives both the subject looked up from its type and the statistics row.
            studyCalendarSubjectView.setStudyData(appModel.getSubjectByType(it.subjectType),it)
            ll_subject.addView(studyCalendarSubjectView)
        }

    }

    /**
     * 判断是不是自己的页面
     */
    private fun isOwnRecord():Boolean{
        // The page id is compared with the logged-in user's id. An id of 0 from a missing extra
        // would match only a user id of 0.
        return userId == appModel.getUserID()
    }

    /**
     * Event-bus handler. Events for other users are ignored, and a match reloads the header,
     * honors and both fragments.
     */
    @Subscriber(tag = "refresh_study_calendar")
    fun refreshStudyCalendar(user: UserInfoBean){
        if(user.userId == userId){
            loadData()
            fragmentCalendar?.refreshData()
            fragmentChat?.refreshData()
        }
    }

    /**
     * 获取点赞信息
     */
    private fun getLikeInfo(){
        // On success the like count is shown on the floating view and the bean enables addLike.
        DataManager.getInstance().likeInfo(userId).subscribe(object : DataHelper.OnResultListener<LikeInfoBean>{
            override fun onSuccess(response: BaseResponse<LikeInfoBean>) {
                setLikeInfo(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

        })
    }

    /**
     * The shown flag is stored under the logged-in user's id, so each account sees the dialog
     * once. The flag is written only when main info exists, so without it the dialog is tried
     * again on the next load.
     */
    fun showFirstSettingDialog(){
        //已经弹过或者是其他人的页面就不弹窗
        if(SPUtils.getInstance().isDialogShow("show_calendar_setting_config_dialog",0,appModel.getUserID()) || !isOwnRecord()){
            return
        }else{

            mCalendarMainInfoBean?.let {
                val calendarSettingDialog = CalendarSettingDialog(it)
                calendarSettingDialog.show(supportFragmentManager,"CalendarSettingDialog")

                SPUtils.getInstance().setDialogShow("show_calendar_setting_config_dialog",0,appModel.getUserID())
            }
        }
    }
}
