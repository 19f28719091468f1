/*
 * Shows one user's study calendar. The calendar widget's visible page drives a request for per-day
 * flower data, which goes into the adapter. The selected date drives a request for that day's
 * study detail, which fills the progress bars, subject tabs, the cloud-drive time row and the
 * clock-in entry. userId gates every request: until it is non-zero, picking a date only updates
 * the date label. selectDate is the shared state: onSelectDate sets it, the detail callback checks
 * against it to drop late replies, and setUserId, onResume and refreshData replay it.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.calendar.CalendarFlowerData
import com.sellatia.cpa.mvp.bean.calendar.StudyCalendarDayDetailBean
import com.sellatia.cpa.ui.my.studycalender.clock.CalendarClockDialog
import com.sellatia.cpa.widget.calendar.HorizontalRadioGroup
import com.sellatia.cpa.widget.calendar.TodayDoneTopicView
import com.sellatia.cpa.widget.calendar.TodayLearnCourseView
import com.necer.calendar.BaseCalendar
import com.necer.calendar.Miui9Calendar
import com.necer.calendar.NCalendar
import com.necer.enumeration.CalendarState
import com.necer.enumeration.CheckModel
import com.necer.enumeration.DateChangeBehavior
import com.necer.listener.OnCalendarChangedListener
import com.necer.listener.OnClickDisableDateListener

import java.util.Calendar

import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.joda.time.chrono.ISOChronology

class CalendarFragment : BaseFragment() {
    /**
     * Last date passed to onSelectDate, or null before the calendar reports its first date; the
     * detail callback compares its own date against this field.
     */
    var selectDate: LocalDate? = null
    /**
     * Created in initCalendarView; while it is null, flower data returned by getCalendarData is
     * dropped by the safe call.
     */
    var mStudyCalendarAdapter: StudyCalendarAdapter? = null

    //查询的用户
    private var userId = 0L
    /**
     * Detail most recently applied by setSelectDateStudyDetail; it stays until the next successful
     * detail response and is what the clock dialog receives.
     */
    var mSelectDateStudyDetail:StudyCalendarDayDetailBean? = null

    /**
     * Detail is refetched here only while the fragment is added and resumed; otherwise onResume
     * does it through refreshData.
     */
    fun setUserId(userId: Long) {
        this.userId = userId
        if (isAdded && isResumed && selectDate != null) {
            onSelectDate(selectDate!!)
        }
        // Once the calendar has loaded a page, the flower data for the visible range is fetched for the new user.
        if (view != null && selectDate != null) {
            // requireView cannot throw here because view was checked for null just above.
            getCalendarData(requireView().findViewById<Miui9Calendar>(R.id.calendar_view).currPagerDateList)
        }
    }

    /**
     * Sends the first and last dates of the page as a yyyy-MM-dd range, e.g. a page from
     * 2021-03-01 to 2021-04-11 sends "2021-03-01" and "2021-04-11"; an empty list would throw on
     * index 0.
     */
    private fun getCalendarData(currPagerDateList: List<LocalDate>) {
        // Zero means no user has been set yet, so nothing is requested.
        if (userId == 0L) {
            return
        }
        DataManager.getInstance()
            .studyCalender(
                userId,
                currPagerDateList[0].toString("yyyy-MM-dd"), currPagerDateList[currPagerDateList.lastIndex].toString("yyyy-MM-dd"))
            .subscribe(object : DataHelper.OnResultListener<Any> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    // The cast checks only that data is a MutableList; its element type is not
                    // checked at this point.
                    mStudyCalendarAdapter?.setDateFlowerData(response.data as MutableList<CalendarFlowerData>)
                }
            })
    }

    /**
     * Device-local today, used as the last selectable date and as the default initial selection.
     */
    val todayString: String
        get() = LocalDate.now().toString("yyyy-MM-dd")

    /**
     * Before 03:00 (hour 0, 1 or 2) the initial date is yesterday: at 01:30 on 2021-03-10 this
     * returns "2021-03-09", while at 03:00 it returns "2021-03-10".
     */
    private fun getInitDateString(): String {
        val year = Calendar.getInstance().get(Calendar.YEAR)

        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return if (currentHour <= 2) {
            // 24 * 60 * 60 * 1000 = 86,400,000, which fits in an Int before it is widened to Long
            // for the subtraction.
            LocalDate(DateTimeUtils.currentTimeMillis() - 24 * 60 * 60 * 1000, ISOChronology.getInstance()).toString("yyyy-MM-dd")
        } else {
            todayString
        }
    }

    private fun initCalendarView() {
        requireView().findViewById<ImageView>(R.id.iv_calender_shrink).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles between week and month view; the arrow icon and the bottom divider
                // follow the new state.
                if (requireView().findViewById<Miui9Calendar>(R.id.calendar_view).calendarState == CalendarState.WEEK) {
                    requireView().findViewById<Miui9Calendar>(R.id.calendar_view).toMonth()
                    requireView().findViewById<ImageView>(R.id.iv_calender_shrink).setImageResource(R.mipmap.ic_arrow_up_gray_48)
                    requireView().findViewById<View>(R.id.v_calendar_bottom).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<Miui9Calendar>(R.id.calendar_view).toWeek()
                    requireView().findViewById<ImageView>(R.id.iv_calender_shrink).setImageResource(R.mipmap.ic_arrow_down_gray_48)
                    requireView().findViewById<View>(R.id.v_calendar_bottom).visibility = View.GONE
                }
                // Reads the page range 500 ms after the toggle rather than immediately; view?.
                // turns the callback into a no-op if the view is gone by then.
                requireView().findViewById<ImageView>(R.id.iv_calender_shrink).postDelayed(
                    { view?.findViewById<Miui9Calendar>(R.id.calendar_view)?.let { getCalendarData(it.currPagerDateList) } }, 500)
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_calendar_last_month).setOnClickListener { requireView().findViewById<Miui9Calendar>(R.id.calendar_view).toLastPager() }
        requireView().findViewById<ImageView>(R.id.iv_calendar_next_month).setOnClickListener { requireView().findViewById<Miui9Calendar>(R.id.calendar_view).toNextPager() }

        // Listeners are installed before setInitializeDate below, so the initial selection also
        // goes through this callback.
        requireView().findViewById<Miui9Calendar>(R.id.calendar_view).setOnCalendarChangedListener(object : OnCalendarChangedListener {
            override fun onCalendarChange( baseCalendar:  BaseCalendar?, year: Int, month: Int, localDate: LocalDate?,  dateChangeBehavior: DateChangeBehavior?) {
                // Header reads year年month月, e.g. 2021 and 3 give "2021年3月".
                view?.findViewById<TextView>(R.id.tv_select_month)?.text = year.toString() + "年" + month + "月"

                localDate?.let {
                    onSelectDate(it)
                }

                // Flower data is refetched only for page-level changes (initialize, swipe, page
                // click, API); any other change only selects a date.
                if (dateChangeBehavior == DateChangeBehavior.INITIALIZE || dateChangeBehavior == DateChangeBehavior.PAGE || dateChangeBehavior == DateChangeBehavior.CLICK_PAGE || dateChangeBehavior == DateChangeBehavior.API) {
                    getCalendarData(requireView().findViewById<Miui9Calendar>(R.id.calendar_view).currPagerDateList)
                }
            }
        })
        mStudyCalendarAdapter = StudyCalendarAdapter(requireView().findViewById<Miui9Calendar>(R.id.calendar_view) as NCalendar)
        requireView().findViewById<Miui9Calendar>(R.id.calendar_view).setCalendarAdapter(mStudyCalendarAdapter)
        // One date is always selected; dates outside 2020-08-15 through today are disabled.
        requireView().findViewById<Miui9Calendar>(R.id.calendar_view).checkMode = CheckModel.SINGLE_DEFAULT_CHECKED
        requireView().findViewById<Miui9Calendar>(R.id.calendar_view).setDateInterval("2020-08-15", todayString)
        //disable的日期被点击就会回调这个方法
        requireView().findViewById<Miui9Calendar>(R.id.calendar_view).setOnClickDisableDateListener(object : OnClickDisableDateListener {
            // Clicks on disabled dates reach this listener, which does nothing with them.
            override fun onClickDisableDate(disableDate: LocalDate?) {

            }
        })
        //初始选中日期
        requireView().findViewById<Miui9Calendar>(R.id.calendar_view).setInitializeDate(getInitDateString())
        // Loads an animated GIF resource into the clock-in icon shown for days not yet clocked in.
        Glide.with(this).load(R.mipmap.gif_share_clock).into(requireView().findViewById(R.id.iv_clock))
    }

    /**
     * The label updates before the userId check, so the date is shown even with no user set. A
     * reply is applied only if its date still equals the field; after selecting the 3rd and then
     * the 4th, a late reply for the 3rd is ignored.
     */
    private fun onSelectDate(selectDate: LocalDate) {
        this.selectDate = selectDate
        requireView().findViewById<TextView>(R.id.tv_select_date).text = selectDate.toString("yyyy.MM.dd")

        if (userId == 0L) return
        DataManager.getInstance().detailByDate(userId, selectDate.toString("yyyy-MM-dd"))
            .subscribe(object :DataHelper.OnResultListener<StudyCalendarDayDetailBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<StudyCalendarDayDetailBean>) {
                    // this@CalendarFragment picks the field rather than the parameter; LocalDate
                    // compares by value.
                    if (selectDate == this@CalendarFragment.selectDate) {
                        setSelectDateStudyDetail(response.data)
                    }
                }

            })
    }

    /**
     * Stamps the detail with the selected date in dotted form, then sets visibility for each
     * section. If either plan value is null, it shows the lazy-day notice and hides the detail
     * block; otherwise it fills the counts, the bars and the subject tabs.
     */
    private fun setSelectDateStudyDetail(data: StudyCalendarDayDetailBean) {
        mSelectDateStudyDetail = data
        data.studyDate = selectDate?.toString("yyyy.MM.dd")

        requireView().findViewById<TextView>(R.id.tv_select_date_notice).visibility = View.VISIBLE

        //显示是还是隐藏学科列表
        if (data.studyData == null || data.studyData.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_subject_content)?.visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_subject_content)?.visibility = View.VISIBLE
        }

        if (data.studyProgress?.planDoneTopicNum == null || data.studyProgress?.planStudyMinutes == null) {
            requireView().findViewById<TextView>(R.id.tv_select_date_notice)?.text = "这天偷懒了，什么都没学"
            requireView().findViewById<LinearLayout>(R.id.ll_select_date_detail)?.visibility = View.GONE
        } else { //科目学习
            requireView().findViewById<LinearLayout>(R.id.ll_select_date_detail)?.visibility = View.VISIBLE

            //总计学习时间，总做的题
            requireView().findViewById<TextView>(R.id.tv_select_date_time)?.text = "${data.studyProgress.studyMinutes}/"
            requireView().findViewById<TextView>(R.id.tv_select_date_total_time)?.text = "${data.studyProgress.planStudyMinutes}min"
            requireView().findViewById<TextView>(R.id.tv_select_date_topic)?.text = "${data.studyProgress.doneTopicNum}/"
            requireView().findViewById<TextView>(R.id.tv_select_date_total_topic)?.text = "${data.studyProgress.planDoneTopicNum}题"

            //学习时间进度条
            if (data.studyProgress.planStudyMinutes != 0) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar_learn)?.progress =
                    (data.studyProgress.studyMinutes * 100 / data.studyProgress.planStudyMinutes)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar_learn)?.progress = 0
            }

            //做题进度条
            if (data.studyProgress.planDoneTopicNum != 0) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar_topic)?.progress =
                    (data.studyProgress.doneTopicNum * 100 / data.studyProgress.planDoneTopicNum)
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar_topic)?.progress = 0
            }
            //设置科目数据
            setSubjectListData(data.studyData)
        }

        // seedsTips, when present, replaces the notice text set above and uses a different
        // fallback image when the flower image fails to load.
        if (data.studyProgress?.seedsTips != null) {
            requireView().findViewById<TextView>(R.id.tv_select_date_notice)?.text = "${data.studyProgress.seedsTips}"
            Glide.with(this).load(data.studyProgress.seedsImg).error(R.mipmap.ic_calendar_seed_empty_today).into(requireView().findViewById(R.id.iv_select_date_flower))
        } else {
            // Without seedsTips, the notice stays visible only when there are no subjects.
            if (data.studyData == null || data.studyData.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_select_date_notice).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tv_select_date_notice).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.tv_select_date_notice)?.text = "这天偷懒了，什么都没学"
            Glide.with(this).load(data.studyProgress?.seedsImg).error(R.mipmap.ic_calendar_seed_empty).into(requireView().findViewById(R.id.iv_select_date_flower))
        }

        //百度网盘学习时间显示
        if (data.bdPanInfo == null || data.bdPanInfo.studyMinutes == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_baidu_study).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_baidu_study).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_baidu_study_time).text = "${data.bdPanInfo.studyMinutes}分钟"
        }

        if (data.studyClockInInfo != null) {
            requireView().findViewById<FrameLayout>(R.id.fl_clock).visibility = View.VISIBLE
            // Only the value 1 counts as clocked in; any other value shows the animated clock
            // icon.
            if (data.studyClockInInfo.isClockIn == 1) {
                requireView().findViewById<ImageView>(R.id.iv_clocked).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_clock).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_clock).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_clocked).visibility = View.GONE
            }

            // The listener is re-set with every detail, and the dialog reads
            // mSelectDateStudyDetail at click time.
            requireView().findViewById<FrameLayout>(R.id.fl_clock).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showClockDialog()
                }
            })
        } else {
            // INVISIBLE keeps the entry's layout space, unlike GONE.
            requireView().findViewById<FrameLayout>(R.id.fl_clock).visibility = View.INVISIBLE
        }
    }

    /**
     * Fills the summary figures, chapter list and course list for one subject; the radio group
     * calls this again when the user switches tabs.
     */
    private fun setSubjectData(data: StudyCalendarDayDetailBean.SubjectData) {
        //学习时间
        requireView().findViewById<TextView>(R.id.tv_study_time).text = "${data.totalStudyMinutes}".toString()
        //做题量
        requireView().findViewById<TextView>(R.id.tv_today_topic_number).text = "${data.totalNum}".toString()
        //得分率
        requireView().findViewById<TextView>(R.id.tv_today_topic_rate).text = "${data.averageScoringRatePercent}".toString()
        //做题数据
        requireView().findViewById<TodayDoneTopicView>(R.id.td_topic).setItemData(data.totalNum, data.chapterInfos)
        //学习课程
        requireView().findViewById<TodayLearnCourseView>(R.id.td_learn).setItemData(data.courseInfos)
    }

    /**
     * Subjects whose type appModel cannot resolve get no tab, yet studyData[0] is shown directly
     * whether or not it got one.
     */
    private fun setSubjectListData(studyData: List<StudyCalendarDayDetailBean.SubjectData>?) {
        if (studyData == null || studyData.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_subject_content).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_subject_content).visibility = View.VISIBLE
            //生成科目选择列表
            requireView().findViewById<HorizontalRadioGroup>(R.id.radio_group)?.removeAllItem()
            for (item in studyData) {
                val subjectByType = appModel.getSubjectByType(item.subjectType)
                if (subjectByType != null) {
                    requireView().findViewById<HorizontalRadioGroup>(R.id.radio_group)?.addItem(subjectByType.dictCodeDescription, item)
                }
            }
            setSubjectData(studyData[0])
        }
    }

    private fun showClockDialog() {
        // No dialog opens before any detail has arrived.
        if(mSelectDateStudyDetail != null){
            val dialog = CalendarClockDialog(mSelectDateStudyDetail!!)
            dialog.show(childFragmentManager, "ShowCalendarClockDialog")
        }
    }

    /**
     * Each tab's tag is the SubjectData attached in setSubjectListData; the type check ignores any
     * other tag.
     */
    override fun initView() {
        initCalendarView()
        requireView().findViewById<HorizontalRadioGroup>(R.id.radio_group).setOnItemCheckedListener(object : HorizontalRadioGroup.OnItemCheckedListener {
            override fun onItemChecked(position: Int, tag: Any?) {
                if (tag != null && tag is StudyCalendarDayDetailBean.SubjectData) {
                    setSubjectData(tag)
                }
            }
        })
    }

    /**
     * Requests come from calendar events, setUserId and onResume instead of from here.
     */
    override fun loadData() {

    }

    override fun layoutId(): Int {
        return R.layout.layout_study_calendar
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each time the fragment resumes, the selected day's detail is requested again.
     */
    override fun onResume() {
        super.onResume()

        refreshData()
    }

    /**
     * Does nothing until a date has been selected.
     */
    fun refreshData() {
        if (selectDate != null) {
            onSelectDate(selectDate!!)
        }
    }

}
