/*
 * Tells the user that the next study package must be bought and offers a button to its purchase
 * page. initView fills the dialog only when a PlanDetailBean was given. setPlanData acts only when
 * nextPackage exists, is marked vipStatus 1, has isBought 0, and appModel reports a non-VIP user.
 * In that case it names the package in the text and makes tv_next open StudyPackageActivity with
 * the package, plan and step ids, then dismiss.
 */
package com.sellatia.cpa.ui.task.plan.dialog

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean
import com.sellatia.cpa.ui.study.StudyPackageActivity
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import kotlinx.android.synthetic.main.dialog_task_plan_package_not_buy.*

/**
 *@description 学习包试卷未购买
 */
class PackageNotBuyDialog : BaseAlertDialog {
    var mPlanDetailBean: PlanDetailBean? = null

    constructor() : super()

    constructor(mPlanDetailBean: PlanDetailBean) : super() {
        this.mPlanDetailBean = mPlanDetailBean
    }

    override fun layoutId(): Int {
        return R.layout.dialog_task_plan_package_not_buy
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
        if (data.nextPackage != null) {
            // If any check fails, the text keeps its layout default and tv_next gets no click
            // listener.
            if (data.nextPackage.vipStatus == 1 && data.nextPackage.isBought == 0 && !appModel.isVip) {
                tv_complete_number.text = "“${data.nextPackage.packageName}”需购买后解锁学习权限哦~"
                tv_next.setOnClickListener {
                    StudyPackageActivity.newIntent(requireContext(), data.nextPackage.packageId, data.planId, data.stepId)
                    dismiss()
                }
            }
        }
    }
}
