/*
 * Shows a dialog after a successful clock-in and lets the user continue practising the given topic
 * ids. With no ids, the dialog hides its actions and closes itself after two seconds. Otherwise
 * the practice button sends the ids to DataManager.continuePractice, and a successful reply opens
 * CourseTopicActivity.
 */
package com.sellatia.cpa.ui.course.purchased

import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.PracticeTopicBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import kotlinx.android.synthetic.main.dialog_clock_success.*

class ClockSuccessDialog(
    data: List<Int>,
    course: CourseDetailBean
) : BaseAlertDialog() {

    // Whether this list is empty decides if the dialog offers practice at all.
    var topicIds: List<Int> = data

    var course: CourseDetailBean = course
    override fun layoutId(): Int {
        return R.layout.dialog_clock_success
    }

    override fun initView() {

        fl_content.setBackgroundResource(R.color.transparent)

        LogUtils.vTag("luo", " ClockSuccessDialog initView $topicIds")
        // No topics to practise: hide the actions and close after a short delay
        if (topicIds.isEmpty()) {
            tv_go_practice.visibility = View.GONE
            tv_notice.visibility = View.GONE
            tv_go_practice.postDelayed({
                dismiss()
            }, 2000L)
        } else {
            tv_go_practice.setOnClickListener {
                goPractice()
            }
        }
    }

    private fun goPractice() {
        // Each id is prefixed with a comma, so [3, 7] builds ",3,7" and substring(1) yields "3,7".
        // The click listener is set only for a non-empty list.
        var topics = ""
        topicIds.forEach {
            topics = "$topics,$it"
        }

        DataManager.getInstance()
            .continuePractice(topics.substring(1))
            .subscribe(object : DataHelper.OnResultListener<PracticeTopicBean?> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<PracticeTopicBean?>) {
                    // Returns without dismissing if the dialog is no longer attached to an
                    // activity, because one is needed to open the next screen.
                    val act = activity ?: return
                    dismiss()
                    CourseTopicActivity.newIntent(act, response.data!!, course, null);
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
