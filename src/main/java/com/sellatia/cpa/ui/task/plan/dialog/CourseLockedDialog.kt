/*
 * Shows a dialog explaining why the next stage of a study plan cannot be opened, using the
 * PlanDetailBean handed to the second constructor. initView calls setPlanData only when a bean was
 * supplied. setPlanData checks nextCourseOrPaper first and looks at nextPackage only when that is
 * null. A course that has not started hides the next button. A package that has not started or has
 * expired shows the button, which opens StudyPlanActivity for the same planId.
 */
package com.sellatia.cpa.ui.task.plan.dialog

import android.view.View
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import kotlinx.android.synthetic.main.dialog_task_plan_course_locked.*

/**
 *@description 课程被锁定弹窗
 */
class CourseLockedDialog : BaseAlertDialog {
    // Stays null with the no-argument constructor, so initView sets nothing and the dialog shows
    // the layout as inflated.
    var mPlanDetailBean: PlanDetailBean? = null

    constructor() : super()

    constructor(mPlanDetailBean: PlanDetailBean) : super() {
        this.mPlanDetailBean = mPlanDetailBean
    }

    override fun layoutId(): Int {
        return R.layout.dialog_task_plan_course_locked
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        mPlanDetailBean?.let {
            setPlanData(it)
        }
    }

    private fun setPlanData(data: PlanDetailBean) {
        if (data.nextCourseOrPaper != null) {
            //还没开始
            if (data.nowTime < data.nextCourseOrPaper.beginTime) {
                tv_notice.setText("下一个阶段学习内容还未解锁")
                tv_next.visibility = View.GONE
            }
        } else if (data.nextPackage != null) {
            //还没开始
            if (data.nextPackage.beginTime > data.nowTime) {
                tv_notice.setText("下一个阶段学习内容还未解锁")
                tv_next.visibility = View.VISIBLE
                tv_next.setOnClickListener {
                    StudyPlanActivity.newIntent(requireContext(), data.planId, null, null)
                }
            }
            //已过期
            else if (data.nowTime > data.nextPackage.deadline && data.nextPackage.deadline != 0L) {
                tv_notice.setText("下一个学习包已过期，不能继续学习，请更换其他学习内容")
                tv_next.visibility = View.VISIBLE
                tv_next.setOnClickListener {
                    StudyPlanActivity.newIntent(requireContext(), data.planId, null, null)
                }
            }
        }
    }
}
