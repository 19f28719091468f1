/*
 * Shows a bottom dialog where the user picks sections of a purchased course and clocks in on them.
 * requestData loads the chapter tree into listData, and the adapter draws each chapter as an
 * expandable row. Inside a row, course sections (type 1) can be ticked, and practice sections
 * (type 2) open a practice or result page. Ticked sections collect in selectData, and the clock
 * button sends their ids to clockIn. On success the dialog dismisses, posts the course on EventBus
 * and opens ClockSuccessDialog. The course has to come in through the secondary constructor, or
 * the view is left unwired.
 */
package com.sellatia.cpa.ui.course.purchased

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.PracticeTopicBean
import com.sellatia.cpa.mvp.bean.course.CourseCatalogBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.course.CourseResultBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.ThreadPoolUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.BaseBottomDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.simple.eventbus.EventBus

/**
 * The no-argument constructor leaves course and chapterName null, so a dialog built with it shows
 * its layout without a list, listeners or a request.
 */
class ClockDialog() : BaseBottomDialog() {

    /**
     * chapterName picks which chapter opens on first show. When it is null or empty, the first row
     * opens instead.
     */
    constructor(course: CourseDetailBean, chapterName: String?) : this() {
        this.course = course
        this.chapterName = chapterName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_crouse_clock, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a course, every later step would dereference course, so none of them run.
        if (course == null) {
            return
        }
        // Creates listData, selectData and adapter, which the clock button and the requestData
        // callback then use.
        initRecyclerView()

        requireView().findViewById<TextView>(R.id.tv_no_clock).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_clock).setOnClickListener {
            //打卡
            doClock(selectData)
        }
        requestData()
    }

    /**
     * A null or empty selection only shows a toast. The ids keep the order in which the sections
     * were ticked and hold no duplicates, because onChildSectionSelect adds a section only when it
     * is absent.
     */
    private fun doClock(selectData: MutableList<CourseCatalogBean.Data>?) {
        if (selectData.isNullOrEmpty()) {
            showToast("请先选择一个章节")
            return
        }
        if(course==null){
            return
        }
        var ids = mutableListOf<Long>()
        for (selectDatum in selectData) {
            ids.add(selectDatum.id)
        }
        // The plan, package and course ids from the course go with the ticked section ids. On
        // success the returned list of ints goes to showClockSuccess. On failure the server
        // message is shown as a toast.
        DataManager.getInstance().clockIn(course!!.planId,course!!.packageId,course!!.id,ids)
            .subscribe(object : DataHelper.OnResultListener<List<Int>> {
                override fun onSuccess(data: BaseResponse<List<Int>>) {
                    dismiss()
                    showClockSuccess(data.data)
                }

                override fun onFail(code: Int?, message: String?) {
                   showToast(message)
                }
            })


    }

    /**
     * The course event is always posted. The success dialog opens on the UI thread only when the
     * host is a FragmentActivity; with any other host only the event goes out.
     */
    private fun showClockSuccess(data: List<Int>) {
        LogUtils.vTag("mira","showClockSuccess "+data)
        EventBus.getDefault().post(course, "tag_course_clock_success")
        val activity = activity
        if (activity is FragmentActivity) {
            activity.runOnUiThread {
                ClockSuccessDialog(data,course!!).show(activity.supportFragmentManager, "showClockSuccess")
            }
        }
    }

    var adapter: EmptyAdapter<CourseCatalogBean.Data>? = null
    /**
     * The chapters backing the adapter. requestData refills this same list in place, so the
     * adapter keeps its reference.
     */
    var listData: MutableList<CourseCatalogBean.Data>? = null
    /**
     * Holds the same Data objects as the children in listData. It is matched through contains and
     * remove, so it depends on how Data compares.
     */
    var selectData: MutableList<CourseCatalogBean.Data>? = null


    private fun initRecyclerView() {
        listData = ArrayList()
        selectData = ArrayList()
        // convert rebuilds every child view on each bind, and each notifyDataSetChanged call
        // triggers a rebind, so view state always comes from the Data fields.
        adapter = object : EmptyAdapter<CourseCatalogBean.Data>(
            context, R.layout.item_course_clock_chapter,
            listData
        ) {
            override fun convert(holder: ViewHolder, data: CourseCatalogBean.Data, position: Int) {
                //展开
                val ivExpandArrow = holder.getView<ImageView>(R.id.iv_expand_arrow)
                //标题
                val tvChapterName = holder.getView<TextView>(R.id.tv_chapter_name)
                //子项
                val llChild = holder.getView<LinearLayout>(R.id.ll_child)
                val viewClickRow = holder.getView<View>(R.id.view_click_row)

                tvChapterName.text = data.content

                // Without this, each rebind would append a second copy of the children.
                llChild?.removeAllViews()

                for (child in data.children) {
                    var childView: View? = null
                    when (child.type) {
                        1 -> {//课程
                            // Opens the chapter whose content equals chapterName, once only. Take
                            // chapterName "Chapter 3": when that chapter first binds with a course
                            // child, expand becomes true and firstShow becomes false, so later
                            // binds stop forcing it. The flag is set before the visibility check
                            // below, so it takes effect in the same bind.
                            if (chapterName == data.content && firstShow) {
                                firstShow = false
                                data.expand = true
                            }
                            childView = getCourseChildView(child)
                        }
                        2 -> {//练习
                            childView = getPracticeChildView(child)
                        }
                    }
                    // A child type other than 1 or 2 gets no view and is skipped.
                    if (childView == null) {
                        continue
                    }
                    llChild.addView(childView)

                }

                // This check runs on every bind, so row 0 stays open while chapterName is empty.
                if (StringUtils.isEmpty(chapterName) && position == 0) {
                    // 第一个打开;
                    data.expand = true
                }

                //展开逻辑
                if (data.expand) {
                    llChild.visibility = View.VISIBLE
                    ivExpandArrow.setImageResource(R.mipmap.ic_expand_arrow_up)
                } else {
                    llChild.visibility = View.GONE
                    ivExpandArrow.setImageResource(R.mipmap.ic_expand_arrow_down)
                }

                //点击切换展开状态
                viewClickRow.setOnClickListener {
                    // The expand state lives on the Data object rather than the holder, so it
                    // survives view recycling.
                    data.expand = !data.expand
                    adapter?.notifyDataSetChanged()
                }
            }
        }

        // Shown while listData is empty, for example before clockTree answers or when it returns
        // no chapters.
        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView { })
        val rv: RecyclerView = requireView().findViewById(R.id.rv_chapter)
        rv.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_chapter).layoutManager =
            RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    @SuppressLint("SetTextI18n")
    private fun getCourseChildView(data: CourseCatalogBean.Data): View {
        val view = View.inflate(
            requireContext(),
            R.layout.item_course_clock_section_course, null
        )

        //标题
        val tvSectionName = view.findViewById<TextView>(R.id.tv_section_name)
        val selectIcon = view.findViewById<ImageView>(R.id.iv_select)

        tvSectionName.text = data.content
        //设置样式
        if (data.isClocked == 1) {
            selectIcon.setImageResource(R.mipmap.ic_crouse_clocked)
        } else if (data.select) {
            selectIcon.setImageResource(R.mipmap.ic_wrong_book_export_selected)
        } else {
            selectIcon.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
        }
        view.setOnClickListener {
            //打过卡;
            if (data.isClocked == 1) {
                return@setOnClickListener
            }
            // Flips the flag. The handlers then set it again explicitly and rebind the list, which
            // redraws this icon.
            data.select = data.select.not()
            if (data.select) {
                //选中;
                onChildSectionSelect(data)
            } else {
                //取消;
                onChildSectionUnSelect(data)
            }
        }

        return view
    }

    /**
     * Removes only a section that is present and rebinds, so the icons match the list.
     */
    private fun onChildSectionUnSelect(data: CourseCatalogBean.Data) {
        data.select = false
        if (selectData?.contains(data) == true) {
            selectData?.remove(data)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Adds only a section that is absent, which keeps selectData free of duplicates.
     */
    private fun onChildSectionSelect(data: CourseCatalogBean.Data) {
        data.select = true
        if (selectData?.contains(data) == false) {
            selectData?.add(data)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Practice sections cannot be ticked. A clocked section shows the check icon in place of the
     * go-practice button.
     */
    private fun getPracticeChildView(data: CourseCatalogBean.Data): View {
        val view = View.inflate(
            requireContext(),
            R.layout.item_course_clock_section_practice, null
        )

        //标题
        val tvSectionName = view.findViewById<TextView>(R.id.tv_section_name)
        //小题数
        val tvPracticeNum = view.findViewById<TextView>(R.id.tv_practice)
        //掌握程度
        val ratingBar = view.findViewById<RatingBar>(R.id.rating_progress)
        //去练习按钮
        val tvGoPractice = view.findViewById<TextView>(R.id.tv_go_practice)
        //选中
        val selectIcon = view.findViewById<ImageView>(R.id.iv_select)

        //设置星级
        if (data.mastery == 0) {
            // A mastery of 0 hides the stars. Any other value goes straight into the bar's
            // progress.
            ratingBar.visibility = View.GONE
        } else {
            ratingBar.visibility = View.VISIBLE
            ratingBar.progress = data.mastery
        }
        if (data.isClocked == 1) {//已打卡;
            tvGoPractice.visibility = View.GONE
            selectIcon.visibility = View.VISIBLE
        } else {
            selectIcon.visibility = View.GONE
            tvGoPractice.visibility = View.VISIBLE
        }
        tvSectionName.text = data.content
        tvPracticeNum.text = "${data.topicNum}题"

        view.setOnClickListener {
            // Reports the tap with the course name, id and subject type before navigating.
            SellaTiaCollect.courseDetailOper(
                requireContext(),
                "去检测",
                course?.name,
                course?.id,
                null,
                course?.subjectType
            )
            //如果已打卡;
            if (data.isClocked == 1 && data.examId != null) {
                // The local exam cache is read on a pool thread. If nothing is cached, the server
                // report opens; otherwise the practice paper opens again.
                ThreadPoolUtils.getInstance().execute {
                    val examDB = DBHelper.getExamDB(requireContext(), IDUtil.getStoreExamID(data))
                    if (examDB == null) {//本地没有缓存; 去详情;
                        goExplainPage(data)
                    } else {
                        goPracticePage(data)
                    }
                }
                return@setOnClickListener
            }
            // Sections not yet clocked, and clocked ones without an examId, always open the
            // practice paper.
            goPracticePage(data)
        }
        return view
    }

    private fun goExplainPage(data: CourseCatalogBean.Data) {
        // Fetches the report for the section's examId and opens CoursePracticeResultActivity with
        // it, cast to MockResultBean, plus the course and the section.
        DataManager.getInstance().reportCourseTopic(course!!.examType,course!!.subjectType,data.examId)
            .subscribe(object : DataHelper.OnResultListener<CourseResultBean> {
                override fun onSuccess(response: BaseResponse<CourseResultBean>) {
                    run {
                        CoursePracticeResultActivity.newIntent(requireContext(),
                            response.data as MockResultBean, course, data)
                    }

                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
    }

    //去组卷页面
    fun goPracticePage(data: CourseCatalogBean.Data) {
        // A section without a paperId has no paper to load, so only a toast is shown.
        if(data.paperId==null){
            showToast("暂无练习题")
            return
        }
        DataManager.getInstance().courseListTopic(data.paperId)
            .subscribe(object : DataHelper.OnResultListener<PracticeTopicBean> {
                override fun onSuccess(dataBean: BaseResponse<PracticeTopicBean>) {
                    // The dialog dismisses before the topics are checked. If neither otopics nor
                    // stopics has entries, a toast is shown; if the activity is gone, nothing
                    // opens.
                    dismiss()
                    if ((dataBean.data).otopics.isNullOrEmpty() && (dataBean.data).stopics.isNullOrEmpty()) {
                        showToast("暂无练习题")
                    } else {
                        CourseTopicActivity.newIntent(activity ?: return, dataBean.data,course!!, data)
                    }
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
    }

    /**
     * Compared with chapter content in convert to choose the chapter that starts open.
     */
    var chapterName: String? = null
    var course: CourseDetailBean? = null
    /**
     * Keeps the chapterName match from forcing a chapter open more than once.
     */
    var firstShow=true

    /**
     * Needs a non-null course, which onViewCreated checks before calling this. On success it
     * replaces the whole chapter list and rebinds.
     */
    fun requestData(){
        DataManager.getInstance().clockTree(course!!.id,course!!.examType)
            .subscribe(object : DataHelper.OnResultListener<List<CourseCatalogBean.Data>> {
                override fun onSuccess(dataBean: BaseResponse<List<CourseCatalogBean.Data>>) {
                    listData?.clear()
                    listData?.addAll(dataBean.data)
                    adapter?.notifyDataSetChanged()
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
    }

    /**
     * Only calls the base class. Fields such as selectData and firstShow are not reset here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
