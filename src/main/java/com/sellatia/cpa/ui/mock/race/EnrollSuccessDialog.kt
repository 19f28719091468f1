/*
 * Shows the exam ticket from a MockRaceInfoBean: ticket number, name, subject, exam period and
 * avatar. One button hands the calendar-reminder request to the listener. Another copies a fixed
 * web address to the clipboard. Both buttons then close the dialog. The reminder button is hidden
 * once the preference store records a calendar entry for this mock and the current user.
 */
package com.sellatia.cpa.ui.mock.race

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.MockRaceInfoBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.BaseAlertDialog

/**
 * 查看准考证弹窗
 */
class EnrollSuccessDialog() : BaseAlertDialog() {
    var data: MockRaceInfoBean? = null

    var listener: ShowCalenderAddListener? = null

    // The no-arg constructor exists for fragment recreation; a dialog rebuilt that way has no
    // ticket to show and closes.
    constructor(data: MockRaceInfoBean, listener: ShowCalenderAddListener) : this() {
        this.data = data
        this.listener = listener
    }

    override fun layoutId(): Int = R.layout.dialog_mock_race_enroll_success

    override fun initView() {
        // dismiss returns Unit, so with no data the dialog closes and the method returns before
        // any view is filled.
        val data = data ?: return dismiss()
        view!!.findViewById<TextView>(R.id.tv_ticket_code).text = data.ticketNumber
        view!!.findViewById<TextView>(R.id.tv_name).text = data.userName
        view!!.findViewById<TextView>(R.id.tv_subject).text = data.subject
        val begin = DateUtil.mill2DateMin(data.examBeginDay)
        val end = DateUtil.mill2DateMin(data.examEndDay)
        // Both timestamps go through DateUtil.mill2DateMin. The line break puts the start on one
        // line and the end on the next.
        view!!.findViewById<TextView>(R.id.tv_time).text = ("$begin -\n$end")
        view!!.findViewById<TextView>(R.id.tv_set_begin_exam_notice).setOnClickListener {
            listener?.showCalenderAddListener()
            // The dialog closes after the listener call whether or not a listener is set.
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.tv_copy_web_site).setOnClickListener {
            copyText("http://www.exam-site.example")
            dismiss()
        }

        // The stored flag is looked up by mockId and userID, so a calendar entry added by one user
        // does not hide the button for another.
        if(isCalendarAdd(data)) {
            view!!.findViewById<TextView>(R.id.tv_set_begin_exam_notice).visibility = View.GONE
        }

        // With an empty avatar the layout's own image stays. Otherwise the loading animation shows
        // until the image arrives, and the default ticket logo shows if loading fails.
        if(!StringUtils.isEmpty(data.avatar))  {
            Glide.with(context!!).load(data.avatar)
                .placeholder(R.drawable.loading_anim).error(R.mipmap.ic_ticket_user_logo).into(view!!.findViewById<ImageView>(R.id.iv_user))
        }
    }


    private fun isCalendarAdd(data: MockRaceInfoBean): Boolean {
       return  SPUtils.getInstance().isCalendarAdd("calender_mock_race_calendar",data.mockId,MyApplication.context.userID)
    }

    /**
     * requireContext throws when the fragment is detached. That exception and any clipboard
     * failure are printed and swallowed, and the toast appears only after the clip is set.
     */
    fun copyText(text: String) {
        try {
            val cmb = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(null,text))
            showToast("复制成功！")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    interface ShowCalenderAddListener {
        fun showCalenderAddListener()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
