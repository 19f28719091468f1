/*
 * Bottom dialog where the user picks how many hours to study per day and whether to start today,
 * then opens PreviewPlanActivity with those choices written into the request bean. The bean
 * arrives through the fragment arguments set by newInstance. onViewCreated sets the picker's range
 * by VIP status, mirrors every picker change into the bean and wires the commit button. It ends by
 * calling getMainData, which shows the suggested minutes from the calendar config and scrolls the
 * picker to the suggested hours, clamped to the picker's range.
 */
package com.sellatia.cpa.ui.task.plan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import cn.carbswang.android.numberpickerview.library.NumberPickerView

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.calendar.CalendarMainInfoBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.util.dialog.BaseBottomDialog

class SetPlanDialog : BaseBottomDialog() {
    var requestBean: PlanDetailRequestBean? = null

    companion object {
        /**
         * Storing the bean in the arguments Bundle rather than a field keeps it available when the
         * fragment is recreated; onViewCreated reads it back under the same key.
         */
        fun newInstance(requestBean: PlanDetailRequestBean): SetPlanDialog {
            val args: Bundle = Bundle()
            args.putSerializable("requestBean", requestBean)
            val fragment = SetPlanDialog()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_set_plan, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = getArguments()
        // A missing argument leaves requestBean null, and the ?. writes below then do nothing.
        val bean = arguments?.getSerializable("requestBean") as PlanDetailRequestBean?
        requestBean = bean
        val displayedValues = ArrayList<String>()
        // VIP users get values 4..8 with five labels, and others get 1..8 with eight labels, so
        // the label shown at each picker value is that value. studyTimeHour starts at the lowest
        // entry, so committing without scrolling sends 4 or 1.
        var minValue = 4
        if (MyApplication.getContext().isVip) {
            requestBean?.studyTimeHour = 4
            displayedValues.add("4")
            displayedValues.add("5")
            displayedValues.add("6")
            displayedValues.add("7")
            displayedValues.add("8")
        } else {
            requestBean?.studyTimeHour = 1
            displayedValues.add("1")
            displayedValues.add("2")
            displayedValues.add("3")
            displayedValues.add("4")
            displayedValues.add("5")
            displayedValues.add("6")
            displayedValues.add("7")
            displayedValues.add("8")
            minValue = 1
        }
        requireView().findViewById<NumberPickerView>(R.id.number_picker_time)
            .setDisplayedValues(displayedValues.toTypedArray())
        requireView().findViewById<NumberPickerView>(R.id.number_picker_time).setMinValue(minValue)
        requireView().findViewById<NumberPickerView>(R.id.number_picker_time).setMaxValue(8)
        requireView().findViewById<NumberPickerView>(R.id.number_picker_time)
            .setOnValueChangedListener(object :
                NumberPickerView.OnValueChangeListener {
                override fun onValueChange(
                    picker: NumberPickerView?,
                    oldVal: Int,
                    newVal: Int
                ) {
                    // newVal lies within minValue..maxValue and is stored as the number of hours
                    // without conversion.
                    requestBean?.studyTimeHour = newVal
                }
            })
        requireView().findViewById<TextView>(R.id.tv_commit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Reset on every tap so the flag tracks the radio button's current state
                    // rather than an earlier commit.
                    requestBean?.isToday = 0
                    if (requireView().findViewById<RadioButton>(R.id.rb_start_today).isChecked) {
                        requestBean?.isToday = 1
                    }
                    PreviewPlanActivity.newIntent(
                        requireContext(),
                        requestBean!!
                    )
                    dismiss()
                }
            })
        // Without wrapping, the wheel stops at its ends instead of cycling from 8 back to the
        // minimum.
        requireView().findViewById<NumberPickerView>(R.id.number_picker_time).setWrapSelectorWheel(false)

        getMainData()
    }


    fun getMainData() {
        DataManager.getInstance().calendarMainPageInfo(appModel.userID)
            .subscribe(object : DataHelper.OnResultListener<CalendarMainInfoBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<CalendarMainInfoBean>) {
                    // The response can arrive after the view has been destroyed; returning here
                    // keeps the requireView calls below from throwing.
                    if (view == null) return
                    // Each update sits in its own try, so a missing nested config field breaks
                    // only that update and not the picker scroll.
                    try {
                        requireView().findViewById<TextView>(R.id.tv_suggest_time)
                            .setText("建议每天至少学习" + response.data.configInfo.studyConfig.studyMinutes + "分钟哦~")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // The user's own config, when present, overrides the default, and minutes
                        // become whole hours then get clamped: 150 gives 2, which becomes 4 for
                        // VIP users, and 600 gives 10, which becomes 8.
                        var value: Int = response.data.configInfo.studyConfig.studyMinutes / 60
                        if (response.data.configInfo.userConfig != null) {
                            value = response.data.configInfo.userConfig.studyMinutes / 60
                        }
                        if (value < requireView().findViewById<NumberPickerView>(R.id.number_picker_time).getMinValue()) value =
                            requireView().findViewById<NumberPickerView>(R.id.number_picker_time)
                                .getMinValue() else if (value > requireView().findViewById<NumberPickerView>(
                                R.id.number_picker_time
                            ).getMaxValue()
                        ) value =
                            requireView().findViewById<NumberPickerView>(R.id.number_picker_time)
                                .getMaxValue()
                        requireView().findViewById<NumberPickerView>(R.id.number_picker_time)
                            .smoothScrollToValue(value)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
