/*
 * Shows a dialog after a plan step is finished, with the number of learners who completed it and
 * the name of the finished course or package. If the plan has a next course or paper, or a next
 * package, the dialog also shows that item's name and a next button. Tapping the button closes
 * this dialog and opens one other dialog: an info alert when the next content has no id,
 * CourseLockedDialog when it is not open yet or has expired, PackageNotBuyDialog for an unbought
 * VIP package, or otherwise SetPlanDialog. A next course or paper always takes priority over a
 * next package, both in what is shown and in where the button leads.
 */
package com.sellatia.cpa.ui.task.plan.dialog

import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.ui.task.plan.SetPlanDialog
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import com.sellatia.cpa.util.dialog.CommonAlertDialog

class PackageNotCompleteDialog : BaseAlertDialog {

    /**
     * When this is null, initView skips setPlanData, so the next-step views keep the state they
     * have in the layout.
     */
    var mPlanDetailBean: PlanDetailBean? = null

    /**
     * Read from the host activity on each access, so it throws if the dialog is not attached.
     */
    private val supportFragmentManager: FragmentManager
        get() = activity!!.supportFragmentManager

    /**
     * Android recreates fragments through the no-arg constructor, and in that case the bean stays
     * null unless it is set again.
     */
    constructor() : super()

    constructor(mPlanDetailBean: PlanDetailBean) : super() {
        this.mPlanDetailBean = mPlanDetailBean
    }

    override fun layoutId(): Int = R.layout.dialog_task_plan_packge_not_complete

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_complete_number).text =
            "完成学习人数${mPlanDetailBean?.competeNum}人"
        mPlanDetailBean?.let {
            setPlanData(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Calls dismiss first, so this dialog closes whichever dialog follows.
     */
    fun onNextClick(data: PlanDetailBean) {
        dismiss()
        if (data.nextCourseOrPaper != null) {
            // A next course with no studyId has no content to schedule, so the user only gets an
            // informational alert.
            if (data.nextCourseOrPaper.studyId == null) {
                CommonAlertDialog.getBuilder().setInfo("学习内容准备中，暂时无法安排每日任务")
                    .setButtonText(getString(R.string.str_I_know)).build()
                    .show(supportFragmentManager, "showCommonAlertDialog1")
            } else {
                //未到上课时间
                if (data.nowTime < data.nextCourseOrPaper.beginTime) {
                    CourseLockedDialog(data).show(supportFragmentManager, "showCourseLockedDialog1")
                } else {
                    showSetPlanDialog(data)
                }
            }
        } else if (data.nextPackage != null) {
            // Works like the course branch: a missing packageId means there is no content to plan
            // yet.
            if (data.nextPackage.packageId == null) {
                CommonAlertDialog.getBuilder().setInfo("学习内容准备中，暂时无法安排每日任务")
                    .setButtonText(getString(R.string.str_I_know)).build()
                    .show(supportFragmentManager, "showCommonAlertDialog2")
            } else {
                //未到上课时间
                if (data.nextPackage.beginTime > data.nowTime) {
                    // The checks run in this order: not yet begun, then a nonzero deadline that
                    // has passed, then the VIP purchase check. A deadline of 0 means there is
                    // none. For example, nowTime 200 with deadline 150 locks the package, but
                    // deadline 0 does not.
                    CourseLockedDialog(data).show(supportFragmentManager, "showCourseLockedDialog2")
                } else if (data.nowTime > data.nextPackage.deadline && data.nextPackage.deadline != 0L) {
                    //过了过期时间
                    CourseLockedDialog(data).show(supportFragmentManager, "showCourseLockedDialog3")
                } else {
                    //VIP课程包未购买 且用户不是VIP
                    if (data.nextPackage.vipStatus == 1 && data.nextPackage.isBought == 0 && !appModel.isVip()) {
                        PackageNotBuyDialog(data).show(supportFragmentManager, "showPackageNotBuyDialog")
                    } else {
                        showSetPlanDialog(data)
                    }
                }
            }
        } else {
            val planId = data.planId
        }
    }

    /**
     * For a next course, packageId comes from the current package, because the course sits inside
     * it. For a next package, it comes from that package. The plan and name fields are always
     * copied from the current bean.
     */
    private fun showSetPlanDialog(data: PlanDetailBean) {
        val planDetailRequestBean = PlanDetailRequestBean().apply {
            if (data.nextCourseOrPaper != null) {
                packageId = data.packageId
            } else if (data.nextPackage != null) {
                packageId = data.nextPackage.packageId
            }
            planId = data.planId
            packageName = data.packageName
            planName = data.planName
        }
        val dialog = SetPlanDialog.newInstance(planDetailRequestBean)
        dialog.show(activity!!.supportFragmentManager, "showSetPlanNextCourseDialog")
    }

    /**
     * Hides both next views first, so they become visible only when there is a next course or
     * package. The click listener is attached in every case. The texts read mPlanDetailBean, which
     * is the same object as data when this is called from initView.
     */
    private fun setPlanData(data: PlanDetailBean) {
        requireView().findViewById<TextView>(R.id.tv_next_course_name).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_next).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener { onNextClick(data) }
        if (data.nextCourseOrPaper != null) {
            requireView().findViewById<TextView>(R.id.tv_course_name).text =
                "恭喜完成《${mPlanDetailBean?.stepName}》的学习";
            requireView().findViewById<TextView>(R.id.tv_next_course_name).text = "接下来学习：《${mPlanDetailBean?.nextCourseOrPaper?.stepName}》";
            requireView().findViewById<TextView>(R.id.tv_next_course_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
        } else if (data.nextPackage != null) {
            requireView().findViewById<TextView>(R.id.tv_course_name).text =
                "恭喜完成《${mPlanDetailBean?.packageName}》的学习";
            requireView().findViewById<TextView>(R.id.tv_next_course_name).text = "接下来学习：《${mPlanDetailBean?.nextPackage?.packageName}》";
            requireView().findViewById<TextView>(R.id.tv_next_course_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
        } else if (data.planId != null) {
            requireView().findViewById<TextView>(R.id.tv_course_name).text = "恭喜完成《${mPlanDetailBean?.packageName}》的学习";
        } else {
            requireView().findViewById<TextView>(R.id.tv_course_name).text = "恭喜完成《${mPlanDetailBean?.packageName}》的学习";
        }
    }
}
