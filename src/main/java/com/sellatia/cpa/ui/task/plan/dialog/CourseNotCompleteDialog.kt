/*
 * Asks the user to start the daily plan today or tomorrow and sends that choice to the server. The
 * two buttons differ only in the flag they pass to commitPlan: 1 for today and 0 for tomorrow.
 * commitPlan first checks the held PlanDetailBean. If the next section exists with isEnd 0, it
 * shows a toast and closes without sending anything. Otherwise it writes the flag into the shared
 * request and calls confirmDailyPlan. The dialog closes on both failure and success, and success
 * also opens PlanDetailActivity.
 */
package com.sellatia.cpa.ui.task.plan.dialog

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.ui.task.plan.PlanDetailActivity
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import kotlinx.android.synthetic.main.dialog_task_plan_course_not_complete.*

/**
 *@description 课程未完成的弹窗提示
 */
class CourseNotCompleteDialog : BaseAlertDialog {
    // The caller's object is stored by reference, so commitPlan's isToday write is seen by anyone
    // else holding it.
    var request: PlanDetailRequestBean? = null
    var mPlanDetailBean: PlanDetailBean? = null

    constructor() : super()

    constructor(request: PlanDetailRequestBean, mPlanDetailBean: PlanDetailBean) : super() {
        this.request = request
        this.mPlanDetailBean = mPlanDetailBean
    }

    override fun layoutId(): Int {
        return R.layout.dialog_task_plan_course_not_complete
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        tv_start_today.setOnClickListener { commitPlan(1) }
        tv_start_tomorrow.setOnClickListener { commitPlan(0) }
    }

    private fun commitPlan(isToday: Int) {
        mPlanDetailBean?.let {
            // Returns early, before any request is sent, and the toast says the course is still
            // being recorded.
            if (it.nextSectionDTO != null && it.nextSectionDTO.isEnd == 0) {
                showToast("课程录制中···")
                dismiss()
                return
            }
        }
        // If request is null, isToday is never set and null is passed to confirmDailyPlan.
        request?.isToday = isToday
        DataManager.getInstance().confirmDailyPlan(request)
                .subscribe(object : DataHelper.OnResultListener<Void> {
                    // Failure only closes the dialog, and the code and message are dropped.
                    override fun onFail(code: Int?, message: String?) {
                        dismiss()
                    }

                    override fun onSuccess(response: BaseResponse<Void>) {
                        dismiss()
                        intentTo(PlanDetailActivity::class.java)
                    }
                })
    }
}
