/*
 * Shows a study plan's tasks as chapter cards with section rows under a row of day items, and
 * sends a tapped section to the matching study screen. setTaskDetailData must run first. It stores
 * the plan, fills the day row, and wires day selection to setData with that day's tasks, which the
 * base list renders through onItemConvert and getSectionView. Section taps navigate only while
 * canLearn is true, and goCoursePage branches on the plan's type. For a topic plan with an exam,
 * it checks the local exam record, then either offers a view-or-redo dialog or opens the answer
 * page, both of which fetch data through DataManager first.
 */
package com.sellatia.cpa.ui.task.plan

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity
import com.sellatia.cpa.ui.mock.MockResultActivity
import com.sellatia.cpa.ui.study.StudyPackageTopicActivity
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.widget.task.TaskSelectDateView
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_task_content.*

/**
 * 任务--内容
 */
class TaskContentFragment : BaseRecycleFragment<PlanDetailBean.Task>() {

    // Plan last passed to setTaskDetailData; it is null until then, and goCoursePage returns
    // without acting while it is null.
    var mPlanDetailBean: PlanDetailBean? = null
    // Read when a section is tapped, not when the row is bound, so changing it affects rows
    // already on screen; while false, taps do nothing.
    var canLearn = false

    override fun layoutId(): Int {
        return R.layout.fragment_task_content
    }

    override fun initView() {
        // requestData is empty and rows arrive only through setData from day selection, so paging
        // and pull refresh stay off.
        setLoadMoreAble(false)
        setRefreshAble(false)
    }

    override fun getItemLayout(): Int {
        return R.layout.item_task_content_chapter
    }

    override fun onItemConvert(holder: ViewHolder, data: PlanDetailBean.Task, position: Int) {
        val tvChapterName: TextView = holder.getView(R.id.tv_chapter_name)
        val llSection: LinearLayout = holder.getView(R.id.ll_section)

        // Chapter views are reused, so section rows from the previous task must be cleared or they
        // would pile up under this chapter.
        llSection.removeAllViews()

        tvChapterName.text = data.chapterContent
        //题目类型不显示章节名
        if (mPlanDetailBean != null && mPlanDetailBean!!.type == 1) {
            tvChapterName.visibility = View.GONE
        }
        data.sectionData.forEach { item ->
            llSection.addView(getSectionView(item))
        }

    }

    override fun requestData(page: Int) {

    }

    @SuppressLint("InflateParams")
    private fun getSectionView(item: PlanDetailBean.Section): View {
        // Inflated with no parent, so the row stays detached until llSection.addView attaches it.
        val sectionView = View.inflate(requireContext(), R.layout.item_task_section_course, null)
        val progress: ProgressBar = sectionView.findViewById(com.sellatia.widget.R.id.progress_bar)
        val tvSectionName: TextView = sectionView.findViewById(R.id.tv_section_name)
        val iv = sectionView.findViewById<View>(R.id.iv_complete)

        tvSectionName.text = item.sectionContent
        // A finished section forces a full bar and the check icon whatever its studyPercent; for
        // example, studyPercent 40 with isFinished 1 shows 100.
        if (item.isFinished == 1) {
            progress.progress = 100
            iv.visibility = View.VISIBLE
        } else {
            progress.progress = item.studyPercent
            iv.visibility = View.GONE
        }


        //跳转到具体的页面
        sectionView.setOnClickListener {
            if (canLearn) {
                goCoursePage(item)
            }
        }
        return sectionView
    }

    /**
     * 跳转播放页 study_type 1题目 2课程 3网盘
     */
    private fun goCoursePage(section: PlanDetailBean.Section) {
        if (mPlanDetailBean == null) {
            return
        }

        // Type values other than 1, 2 and 3 match no branch, so the tap does nothing.
        when (mPlanDetailBean!!.type) {
            3 -> {
                NetDiskCourseActivity.newIntent(requireContext(), mPlanDetailBean!!.studyId,
                        mPlanDetailBean?.packageId, mPlanDetailBean?.planId)
            }
            2 -> {
                // Only the course branch passes the tapped section's id; the other branches ignore
                // which section was tapped.
                OwnCourseActivity.newIntent(requireContext(), mPlanDetailBean!!.studyId,
                        mPlanDetailBean?.packageId, mPlanDetailBean?.planId, section.sectionId)
            }
            1 -> {
                // Without an examId, the answer page is opened only when studyId is set; otherwise
                // a toast is shown.
                if (mPlanDetailBean?.examId == null) {
                    if (mPlanDetailBean?.studyId == null) {
                        showToast(R.string.str_learn_info_preparation)
                    } else {
                        goTopicPage()
                    }
                } else {
                    //查询本地做题记录
                    execute {
                        // The step is built so its storeExamID can key the local exam lookup
                        // below.
                        val storeStep = StudyPackageDetailBean.Step()
                        storeStep.id = mPlanDetailBean!!.stepId
                        storeStep.packageId = mPlanDetailBean!!.packageId
                        storeStep.studyId = mPlanDetailBean!!.studyId

                        // A null record leads to the redo dialog, and an existing record leads
                        // straight to the answer page.
                        val examDB = DBHelper.getExamDB(requireContext(), storeStep.storeExamID)
                        if (examDB == null) {
                            //弹出重做确认框
                            runOnUiThread { showRePracticeDialog(storeStep) }

                        } else {
                            storeStep.storeCostTime = examDB.costTime
                            //跳转答题页面
                            runOnUiThread { goTopicPage() }
                        }
                    }
                }
            }

        }
    }

    /**
     * 跳转到答题页面
     */
    fun goTopicPage() {
        // stepId, studyId and packageId are checked in that order, and the first one that is
        // missing shows the same toast and stops.
        if (mPlanDetailBean?.stepId == null) {
            showToast(R.string.str_learn_info_preparation)
            return
        }

        if (mPlanDetailBean?.studyId == null) {
            showToast(R.string.str_learn_info_preparation)
            return
        }

        if (mPlanDetailBean?.packageId == null) {
            showToast(R.string.str_learn_info_preparation)
            return
        }

        val step = StudyPackageDetailBean.Step()
        step.id = mPlanDetailBean!!.stepId
        step.packageId = mPlanDetailBean!!.packageId
        step.studyId = mPlanDetailBean!!.studyId

        // studyId is passed as the paper id; on success, the answer activity receives the fetched
        // paper, the step and its studyId.
        DataManager.getInstance().frontFetchPackagePaperInfoByPaperId(mPlanDetailBean!!.studyId)
                .subscribe(object : DataHelper.OnResultListener<MockDetailBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<MockDetailBean>) {
                        // planId is copied when the response arrives, so it reflects the plan
                        // stored at that moment.
                        step.planId = mPlanDetailBean?.planId
                        StudyPackageTopicActivity.newIntent(requireContext(), response.data, step, step.studyId)
                    }
                })
    }

    /**
     * 跳转做题结果页面
     */
    fun goResultPage(data: Long) {
        // Fetches the result for the exam type selected in appModel by its dictCode, passing null
        // as the second argument and the given id as the third.
        DataManager.getInstance().fetchExamResult(appModel.selectExamType.dictCode, null, data)
                .subscribe(object : DataHelper.OnResultListener<MockResultBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<MockResultBean>) {
                        // The loading dialog is dismissed on both success and failure.
                        dismissLoadingDialog()
                        MockResultActivity.newIntent(requireContext(), response.data, MockResultActivity.STUDY_PACKAGE_PAPER)
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    fun setTaskDetailData(data: PlanDetailBean) {
        // Stored before anything else so later taps and callbacks use this plan.
        mPlanDetailBean = data
        //设置时间
        taskSelectDateView.clear()
        if (data.dayData != null && data.dayData.isNotEmpty()) {
            data.dayData.forEach {
                // Marks the day that equals locationDay.
                var hasLocation = data.locationDay == it.day

                //判断该天是否已经全部完成
                var isFinish = true

                // A day counts as finished only if every section of every task has isFinished 1;
                // for example, sections 1, 1, 0 make it unfinished, and tasks with null or empty
                // sectionData do not change it.
                it.task.forEach { task ->
                    if (task.sectionData != null && task.sectionData.isNotEmpty()) {
                        task.sectionData.forEach { section ->
                            if (section.isFinished != 1) {
                                isFinish = false
                            }
                        }
                    }
                }

                //题目类型且有考试时直接标记，其他就按照是否完成为准
                if (data.type == 1 && data.examId != null) {
                    // For a topic plan with an exam, every day is shown as finished whatever its
                    // sections say.
                    taskSelectDateView.addItem(it.day, true, hasLocation)
                } else {
                    taskSelectDateView.addItem(it.day, isFinish, hasLocation)
                }
            }
        }

        taskSelectDateView.setOnItemCheckedListener(object : TaskSelectDateView.OnItemCheckedListener {
            override fun onItemChecked(itemPosition: Int, date: String) {
                // itemPosition indexes dayData directly, which works because items were added
                // above in dayData order.
                setData(data.dayData[itemPosition].task)
                // Broadcasts the selected day under this tag for other listeners.
                postEvent(data.dayData[itemPosition], "change_task_plan_date")
            }
        })
        // Refreshes the day row once, after all items and the listener are in place.
        taskSelectDateView.notifyDataSetChanged()

        tv_course_name.text = data.stepName
    }

    /*
     * 该阶段已做一次，是否重做
     */
    fun showRePracticeDialog(data: StudyPackageDetailBean.Step) {
        // The left button opens the result page for the step's studyId, and the right button goes
        // back through goTopicPage.
        val confirmDialog = CommonConfirmDialog.getBuilder()
        confirmDialog
                .setInfo("已经练习过此试卷")
                .setLeftButtonText("查看做题记录")
                .setRightButtonText("重做一次")
                .setLeftButtonOnClick {
                    //跳转到结果页
                    goResultPage(data.studyId)
                }
                .setRightButtonOnClick {
                    //跳转到重做页
                    goTopicPage()
                }
        // Shown on childFragmentManager, so the dialog belongs to this fragment.
        confirmDialog.build().show(childFragmentManager, "showRePracticeDialog")

    }
}
