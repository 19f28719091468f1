/*
 * Confirmation dialog for a study goal. It shows the chosen daily minutes and question count with
 * a notice built from the planned minimums, and on commit it sends the motto to setStudyGoal. All
 * values come in through the second constructor; the no-argument one leaves them empty and zero.
 * On success it dismisses, calls the listener, then posts the current user info under the
 * "refresh_study_calendar" tag. On failure it only toasts the server message and stays open.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.dialog.BaseDialogFragment

import kotlinx.android.synthetic.main.dialog_calendar_setting_confirm.*

import org.simple.eventbus.EventBus

class CalendarSettingConfirmDialog : BaseDialogFragment {
    var motto = ""
    var time = 0
    var topic = 0
    var planTime = 0
    var planTopic = 0
    var mOnConfirmListener: OnConfirmListener? = null
    constructor()
    /**
     * These values live only in fields, not in the arguments bundle, so a dialog the system
     * recreates with the no-argument constructor starts from the defaults.
     */
    constructor(motto: String, time: Int, topic: Int, planTime: Int, planTopic: Int, mOnConfirmListener: OnConfirmListener) : this() {
        this.motto = motto
        this.time = time
        this.topic = topic
        this.planTime = planTime
        this.planTopic = planTopic
        this.mOnConfirmListener = mOnConfirmListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_calendar_setting_confirm, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_commit.setOnClickListener { onCommit() }
        tv_cancel.setOnClickListener { dismiss() }
        // For example, 30 shows as "30分钟" and 20 as "20题". The notice embeds planTime and
        // planTopic the same way.
        tv_setting_time.text = "$time" + "分钟"
        tv_setting_topic.text = "$topic" + "题"
        tv_notice.text = "为了更好的通过考试，建议每日学习时长不能低于${planTime}分钟，做题量不能低于${planTopic}题哦~"
    }

    private fun onCommit() {
        // Only the motto is sent; time and topic are displayed but are not part of this request.
        DataManager.getInstance().setStudyGoal(motto)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<Void?>) {
                        dismiss()
                        mOnConfirmListener?.onConfirm()
                        EventBus.getDefault().post(MyApplication.getContext().getUserInfo(), "refresh_study_calendar")
                    }
                })

    }

    /**
     * Parses a decimal integer and returns 0 for anything toInt rejects, such as "12a", "3.5" or a
     * value beyond Int range.
     */
    fun getInt(str: String): Int {
        return try {
            str.toInt()
        } catch (e: Exception) {
            0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

}
