/*
 * Lets the user edit a study motto in a dialog and save it. The text field is prefilled from the
 * CalendarMainInfoBean given to the second constructor, and a TextWatcher keeps a character
 * counter up to date. Commit sends the text through DataManager.setStudyGoal. On success the
 * dialog closes and posts the current user info to EventBus under the tag refresh_study_calendar.
 * On failure the server message is shown as a toast.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.calendar.CalendarMainInfoBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.BaseDialogFragment

import org.simple.eventbus.EventBus

class CalendarSettingDialog : BaseDialogFragment {

    /**
     * Supplies the prefilled motto and acts as a gate for committing; stays null when the
     * no-argument constructor is used, in which case nothing is prefilled and onCommit returns
     * without sending.
     */
    var mCalendarMainInfoBean: CalendarMainInfoBean? = null


    constructor()

    constructor(mCalendarMainInfoBean: CalendarMainInfoBean) : this() {
        this.mCalendarMainInfoBean = mCalendarMainInfoBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why the Dialog theme is
        // applied here rather than in onViewCreated.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so layout params from a container are not applied to the
        // root view.
        return inflater.inflate(R.layout.dialog_calendar_setting, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            onCommit()

        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()

        }

        // Only afterTextChanged does any work, so the counter is refreshed once per edit, after
        // the new text is in place.
        requireView().findViewById<EditText>(R.id.et_motto).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateTextNumber()
            }

        })

        // Runs after the watcher is attached, so the setText inside also triggers updateTextNumber
        // and the counter starts at the prefilled length.
        setShowData(mCalendarMainInfoBean)
    }


    private fun setShowData(bean: CalendarMainInfoBean?) {
        // With no bean the field is left empty and the counter keeps its layout text.
        bean ?: return
        requireView().findViewById<EditText>(R.id.et_motto)
            .setText(bean.configInfo.motto)


    }

    /**
     * Counts the UTF-16 chars of the field; typing 4 characters shows 4/15, with 15 fixed in the
     * displayed string.
     */
    private fun updateTextNumber() {
        val edit = requireView().findViewById<EditText>(R.id.et_motto)
        val len = edit.text.toString().length
        requireView().findViewById<TextView>(R.id.tv_input_number).text = "$len/15"

    }

    private fun onCommit() {
        val mottoStr =
            requireView().findViewById<EditText>(R.id.et_motto).text.toString()

        // The empty check comes before the bean check, so an empty motto gets the prompt even when
        // no bean was supplied.
        if(StringUtils.isEmpty(mottoStr)){
            showToast("请输入座右铭")
            return
        }

        if (mCalendarMainInfoBean == null) {
            return
        }


        // Only the motto string is sent; the bean is needed here only to pass the null check
        // above.
        DataManager.getInstance().setStudyGoal(mottoStr).subscribe(object :
            DataHelper.OnResultListener<Void> {
            // Closes the dialog first, then broadcasts the user info with the
            // refresh_study_calendar tag so subscribers can reload calendar data.
            override fun onSuccess(response: BaseResponse<Void>) {
                dismiss()
                EventBus.getDefault()
                    .post(MyApplication.getContext().userInfo, "refresh_study_calendar")

            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

        })


    }

    /**
     * Reads study minutes and done-topic count with !!, so mCalendarMainInfoBean must be non-null
     * here; the confirmation dialog is shown as a child fragment and closes this dialog when
     * confirmed.
     */
    private fun showConfirmDialog(motto: String, time: Int, topic: Int) {
        val studyMinutes = mCalendarMainInfoBean!!.configInfo.studyConfig.studyMinutes
        val doneTopicNum = mCalendarMainInfoBean!!.configInfo.studyConfig.doneTopicNum
        val confirmDialog = CalendarSettingConfirmDialog(
            motto,
            time,
            topic,
            studyMinutes,
            doneTopicNum,
            object : CalendarSettingConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    dismiss()
                }
            }
        )
        confirmDialog.show(childFragmentManager, "CalendarSettingConfirmDialog")
    }


    /**
     * Returns 0 when parsing throws, e.g. "12" gives 12 while "abc" or "" gives 0.
     */
    fun getInt(str: String): Int {
        try {
            return Integer.parseInt(str)
        } catch (e: Exception) {
        }
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
