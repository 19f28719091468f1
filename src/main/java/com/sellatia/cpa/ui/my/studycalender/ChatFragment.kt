/*
 * Shows a line chart of a user's study statistics for one of two time ranges, with tabs choosing
 * which metric is plotted. initView wires the time tabs and metric tabs, then configures the chart
 * and creates the empty data list. refreshData fetches statistics through DataManager into
 * chatDataSubjectList, and noticeDataUpdate filters that list by the selected subject before
 * updateChatData builds one coloured series per subject. timeType, chatDataType, selectSubject and
 * showStudyDataType are shared state read on every redraw, and every view access goes through
 * requireView, so redrawing setters must run only while the view exists.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.calendar.LineChatDataBean
import org.joda.time.LocalDate

class ChatFragment : BaseFragment() {

    /**
     * The metric codes stored in chatDataType pick which list of each bean is plotted and which
     * plan value sets the dashed line. The time codes are sent unchanged as the time argument of
     * both statistics requests.
     */
    companion object {
        const val CHAT_DATA_TYPE_TIME = 1
        const val CHAT_DATA_TYPE_TOPIC_NUMBER = 2
        const val CHAT_DATA_TYPE_RATE = 3

        const val TIME_TYPE_7 = 7
        const val TIME_TYPE_30 = 30
    }

    /**
     * Also drives the bold and underlined state of the time tabs whenever updateDataSelectTypeUi
     * runs.
     */
    var timeType: Int = TIME_TYPE_7      //当前选中的时间数据

    var chatDataType: Int = CHAT_DATA_TYPE_TIME    //当前选中的数据类型（时间、题量、正确率）
    /**
     * Null until initChart runs, and every reader does nothing while it is null or empty. Holds
     * one bean per subject from the last successful request and is replaced wholesale on each
     * success.
     */
    var chatDataSubjectList: MutableList<LineChatDataBean>? = null

    /**
     * Null means all subjects are drawn; otherwise only beans whose subjectType equals this
     * subject's dictCode are drawn.
     */
    private var selectSubject: ExamTypeBean.Subject? = null

    /**
     * Sent with both requests; stays 0 unless setUserId is called before refreshData.
     */
    private var userId: Long = 0

    /**
     * Zero fetches multi-subject statistics with all three metric tabs. Any other value fetches a
     * single bean, hides two tabs and forces the time metric.
     */
    private var showStudyDataType = 0     //展示学习数据类型，0 与其他值请求不同的统计接口
    override fun loadData() {

    }

    /**
     * initChart runs last and creates the empty list. No request is made here, so the chart stays
     * empty until refreshData runs, for example through setShowStudyDataType.
     */
    override fun initView() {
        initTimeSelect()
        initChatDataTypeSelect()
        initChart()
    }

    /**
     * 初始化图表
     */
    private fun initChart() {
        // Creating the list here lets noticeDataUpdate and setSelectSubject work; before this they
        // see null and skip.
        chatDataSubjectList = ArrayList()

        requireView().findViewById<LineChart>(R.id.chart).description.isEnabled = false
        requireView().findViewById<LineChart>(R.id.chart).setDrawGridBackground(false)
        requireView().findViewById<LineChart>(R.id.chart).setPinchZoom(false)

        val legend: Legend = requireView().findViewById<LineChart>(R.id.chart).getLegend()
        legend.setEnabled(true)
        legend.setForm(Legend.LegendForm.CIRCLE)
        legend.setDrawInside(false)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT)
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        legend.setTextSize(11f)
        legend.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        legend.setFormSize(5F)

        requireView().findViewById<LineChart>(R.id.chart).axisLeft.isEnabled = true
        requireView().findViewById<LineChart>(R.id.chart).axisRight.isEnabled = false

        val leftAxis: YAxis = requireView().findViewById<LineChart>(R.id.chart).axisLeft
        leftAxis.setDrawLabels(true)
        // With axisMinimum 0 and two labels, the bottom label formats to 0 and is blanked by the
        // formatter set in updateChatData.
        leftAxis.labelCount = 2
        leftAxis.axisMinimum = 0f

        //设置颜色
        leftAxis.gridColor = ContextCompat.getColor(requireContext(), R.color.line_color)
        leftAxis.axisLineColor = ContextCompat.getColor(requireContext(), R.color.line_color)
        leftAxis.zeroLineColor = ContextCompat.getColor(requireContext(), R.color.line_color)

        leftAxis.textSize = 11f
        leftAxis.textColor = ContextCompat.getColor(requireContext(), R.color.text_gray)

        val xAxis: XAxis = requireView().findViewById<LineChart>(R.id.chart).xAxis

        //设置x轴文字样式
        xAxis.textSize = 11f
        xAxis.textColor = ContextCompat.getColor(requireContext(), R.color.text_gray)

        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawLabels(true)
        xAxis.gridColor = ContextCompat.getColor(requireContext(), R.color.line_color)
        xAxis.axisLineColor = ContextCompat.getColor(requireContext(), R.color.line_color)

        // 设置标签的位置(在折线的底部)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        //强制显示7个标签
        xAxis.setLabelCount(7, true)

        // Touch and scaling are disabled, so the chart is display-only and needs no highlight or
        // zoom handling.
        requireView().findViewById<LineChart>(R.id.chart).setScaleEnabled(false)
        requireView().findViewById<LineChart>(R.id.chart).setTouchEnabled(false)

        requireView().findViewById<LineChart>(R.id.chart).animateX(500)
    }

    /**
     * 初始化数据选择
     */
    private fun initChatDataTypeSelect() {
        // Each metric tab only changes chatDataType and redraws from the cached list; no new
        // request is made.
        requireView().findViewById<ConstraintLayout>(R.id.cl_chat_type_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                chatDataType = CHAT_DATA_TYPE_TIME
                noticeDataUpdate()
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.cl_chat_type_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                chatDataType = CHAT_DATA_TYPE_TOPIC_NUMBER
                noticeDataUpdate()
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.cl_chat_type_3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                chatDataType = CHAT_DATA_TYPE_RATE
                noticeDataUpdate()
            }
        })

        // Applies the initial highlight for the default metric and time range before any data
        // exists.
        updateDataSelectTypeUi()
    }

    /**
     * 初始化时间类型选择
     */
    private fun initTimeSelect() {
        // Unlike the metric tabs, the time tabs must refetch because timeType is part of the
        // request.
        requireView().findViewById<ConstraintLayout>(R.id.cl_chat_time_30).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                select30DayTime()
                refreshData()
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.cl_chat_time_7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                select7DayTime()
                refreshData()
            }
        })
    }

    /**
     * updateDataSelectTypeUi calls this and select7DayTime to resync the tabs, so both must keep
     * giving the same result when repeated.
     */
    private fun select30DayTime() {
        requireView().findViewById<View>(R.id.v_chat_time_30).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_chart_time_30).setTypeface(null, Typeface.BOLD)

        requireView().findViewById<View>(R.id.v_chat_time_7).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_chart_time_7).setTypeface(null, Typeface.NORMAL)

        timeType = TIME_TYPE_30
    }

    private fun select7DayTime() {
        requireView().findViewById<View>(R.id.v_chat_time_7).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_chart_time_7).setTypeface(null, Typeface.BOLD)

        requireView().findViewById<View>(R.id.v_chat_time_30).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_chart_time_30).setTypeface(null, Typeface.NORMAL)
        timeType = TIME_TYPE_7
    }

    /**
     * The layout must contain every view id looked up in this class; requireView throws when no
     * view exists.
     */
    override fun layoutId(): Int {
        return R.layout.layout_study_calendar_chat
    }

    /**
     * 刷新数据
     */
    fun refreshData() {
        // Re-shows tabs 2 and 3, which the other branch may have hidden.
        if (showStudyDataType == 0) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_chat_type_2).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_chat_type_3).visibility = View.VISIBLE

            // Requests statistics for every child subject of the exam type currently selected in
            // appModel, identified by dictCode.
            val subjectIdList: MutableList<Int> = ArrayList()
            val selectExamType = appModel!!.selectExamType
            for (subject in selectExamType.children) {
                subjectIdList.add(subject.dictCode)
            }
            DataManager.getInstance().latestStatisticsData(userId, timeType, subjectIdList)
                .subscribe(object : DataHelper.OnResultListener<Any?> {
                    override fun onSuccess(response: BaseResponse<Any?>) {
                        // Clearing before refilling stops subjects from an earlier exam type or
                        // time range from remaining. The payload is cast unchecked, so a non-list
                        // response fails here.
                        chatDataSubjectList?.clear()
                        chatDataSubjectList?.addAll(response.data as MutableList<LineChatDataBean>)
                        noticeDataUpdate()
                    }

                    // On failure the cached list and the chart keep their previous contents; only
                    // a toast is shown.
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }
                })
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_chat_type_2).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_chat_type_3).visibility = View.GONE
            // Only the time metric is offered in this branch, so the selection is reset in case
            // tab 2 or 3 was chosen earlier.
            chatDataType = CHAT_DATA_TYPE_TIME
            DataManager.getInstance().newBdpanLatestStatisticsData(userId, timeType)
                .subscribe(object : DataHelper.OnResultListener<LineChatDataBean?> {
                    override fun onSuccess(response: BaseResponse<LineChatDataBean?>) {
                        chatDataSubjectList?.clear()
                        // The single returned bean becomes the whole list, and a null data field
                        // throws here.
                        chatDataSubjectList?.add(response.data!!)
                        noticeDataUpdate()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }
                })
        }

    }

    /**
     * 通知数据更新
     */
    fun noticeDataUpdate() {
        // The highlight is refreshed before the empty checks, so tab clicks restyle the tabs even
        // when nothing can be drawn yet.
        updateDataSelectTypeUi()

        if (chatDataSubjectList == null || chatDataSubjectList!!.isEmpty()) {
            return
        }

        val needUpdateData: MutableList<LineChatDataBean> = ArrayList()
        // Example: the list holds beans with subjectType 1, 2 and 3 and selectSubject.dictCode is
        // 2, so only the second bean is kept.
        if (selectSubject == null) {
            needUpdateData.addAll(chatDataSubjectList!!)
        } else {
            for (`data` in chatDataSubjectList!!) {
                if (selectSubject != null && selectSubject!!.dictCode == `data`.subjectType) {
                    needUpdateData.add(`data`)
                }
            }
        }

        // A selected subject that is missing from the data leaves the previous chart on screen
        // rather than clearing it.
        if (needUpdateData.isEmpty()) {
            return
        }

        updateChatData(needUpdateData)
    }

    /**
     * 根据选中的数据类型，更新UI数据，即加深选中项文字颜色
     */
    fun updateDataSelectTypeUi() {
        //重置选中效果
        requireView().findViewById<TextView>(R.id.tv_chat_type_1).setTypeface(null, Typeface.NORMAL)
        // All three labels are reset to normal grey first, so exactly one ends up bold and black;
        // an unknown chatDataType leaves all three plain.
        requireView().findViewById<TextView>(R.id.tv_chat_type_1).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))

        requireView().findViewById<TextView>(R.id.tv_chat_type_3).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        requireView().findViewById<TextView>(R.id.tv_chat_type_2).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))

        requireView().findViewById<TextView>(R.id.tv_chat_type_2).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<TextView>(R.id.tv_chat_type_3).setTypeface(null, Typeface.NORMAL)

        if (chatDataType == CHAT_DATA_TYPE_TIME) {
            requireView().findViewById<TextView>(R.id.tv_chat_type_1).setTypeface(null, Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.tv_chat_type_1).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        } else if (chatDataType == CHAT_DATA_TYPE_TOPIC_NUMBER) {
            requireView().findViewById<TextView>(R.id.tv_chat_type_2).setTypeface(null, Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.tv_chat_type_2).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        } else if (chatDataType == CHAT_DATA_TYPE_RATE) {
            requireView().findViewById<TextView>(R.id.tv_chat_type_3).setTypeface(null, Typeface.BOLD)
            requireView().findViewById<TextView>(R.id.tv_chat_type_3).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        }

        // Resyncs the time tabs from timeType, and any value other than TIME_TYPE_7 is shown as
        // the 30 tab.
        if (timeType == TIME_TYPE_7) {
            select7DayTime()
        } else {
            select30DayTime()
        }
    }

    /**
     * 更新当前图表的数据
     */
    private fun updateChatData(needUpdateData: List<LineChatDataBean>) {
        // One LineDataSet is built per bean, and all of them share one y scale.
        val dataSets: MutableList<LineDataSet> = ArrayList()
        var maxValueLimit = 150f
        val ll2 = LimitLine(maxValueLimit, "")
        // The first bean's plan value for the chosen metric sets the dashed line, even when
        // several subjects are shown; an unknown metric gives 0.
        maxValueLimit = when (chatDataType) {
            CHAT_DATA_TYPE_TIME -> needUpdateData[0]!!.planStudyMinutes.toFloat()
            CHAT_DATA_TYPE_TOPIC_NUMBER -> needUpdateData[0]!!.planDoneTopicNum.toFloat()
            CHAT_DATA_TYPE_RATE -> needUpdateData[0]!!.planScoringRatePercent.toFloat()
            else -> 0f
        }

        // Created before the loop raises maxValueLimit, so the dashed line stays at the plan value
        // while the axis top can grow past it.
        val limitNeedLint = LimitLine(maxValueLimit, "")
        for (`data` in needUpdateData) {
            val dataList: MutableList<LineChatDataBean.Data> = mutableListOf()
            // A missing list for the chosen metric yields an empty series for that subject.
            if (chatDataType == CHAT_DATA_TYPE_TIME) {
                `data`.studyTimeInfos?.let {  dataList.addAll(it) }
            } else if (chatDataType == CHAT_DATA_TYPE_TOPIC_NUMBER) {
                `data`.doneTopicInfos?.let {  dataList.addAll(it) }
            } else if (chatDataType == CHAT_DATA_TYPE_RATE) {
                `data`.scoreRateInfos?.let {  dataList.addAll(it) }
            }

            val values: MutableList<Entry> = ArrayList()
            // x is the position in the list, and the x-axis formatter turns it into a date.
            // maxValueLimit grows to the largest point across all series. With plan 60 and points
            // 30, 90, 45, the dashed line is at 60 and the axis top at 90. With points 30 and 45,
            // the top stays 60, with the dashed line along it.
            for (i in dataList.indices) {
                if (dataList[i].value > maxValueLimit) {
                    maxValueLimit = dataList[i].value.toFloat()
                }
                values.add(Entry(i.toFloat(), dataList[i].value.toFloat()))
            }

            // The legend label falls back to an empty string when appModel has no subject for this
            // type.
            val dictCodeDescription = appModel!!.getSubjectByType(`data`.subjectType)?.dictCodeDescription
                ?: ""
            val dataSet = LineDataSet(values, dictCodeDescription)
            dataSet.lineWidth = 1.75f
            // Circles and values are switched off below, so these radii and the value styling have
            // no visible effect while those switches stay off.
            dataSet.circleRadius = 0f
            dataSet.circleHoleRadius = 0f
            dataSet.color = getColorBySubject(`data`.subjectType)
            dataSet.setCircleColor(getColorBySubject(`data`.subjectType))
            dataSet.setDrawValues(false)
            dataSet.setDrawCircleHole(false)
            dataSet.setDrawCircles(false)
            dataSet.valueTextSize = 14f
            dataSet.valueTextColor = ContextCompat.getColor(requireContext(), R.color.text_black)
            // Truncates to an int and blanks zero, so a value such as 0.6 also shows nothing.
            dataSet.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val temp = value.toInt()
                    return if (temp == 0) "" else temp.toString()
                }
            }

            dataSets.add(dataSet)
        }

        limitNeedLint.lineWidth = 1f
        limitNeedLint.enableDashedLine(10f, 10f, 0f)
        limitNeedLint.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        limitNeedLint.textSize = 10f
        limitNeedLint.lineColor = ContextCompat.getColor(requireContext(), R.color.text_yellow)

        val yAxis: YAxis = requireView().findViewById<LineChart>(R.id.chart).axisLeft
        // Removing old limit lines first keeps exactly one dashed line after each redraw.
        yAxis.removeAllLimitLines()
        yAxis.addLimitLine(limitNeedLint)
        yAxis.axisMaximum = maxValueLimit
        // Uses the same truncating rule as the series, so the 0 label at axisMinimum is blank.
        yAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val temp = value.toInt()
                return if (temp == 0) "" else temp.toString()
            }
        }

        val xAxis: XAxis = requireView().findViewById<LineChart>(R.id.chart).xAxis
        // Seven evenly spaced labels are forced, so x can be fractional and toInt truncates it.
        // With 30 points spanning 0..29, labels at 0, 4.83, 9.67 and so on give indices 0, 4, 9,
        // 14, 19, 24, 29. Dates always come from the first bean's studyTimeInfos, whatever metric
        // is shown, and studyDate must parse as an ISO local date.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return LocalDate.parse(needUpdateData[0]!!.studyTimeInfos[value.toInt()]!!.studyDate).toString("M/d")
            }
        }

        // Setting data replaces all previous series, and animateX replays the 500 ms reveal on
        // each redraw.
        requireView().findViewById<LineChart>(R.id.chart).data = LineData(dataSets)
        requireView().findViewById<LineChart>(R.id.chart).animateX(500)
    }

    /**
     * 获取科目对应的颜色
     */
    fun getColorBySubject(subjectType: Int): Int {
        // The colour is chosen by the subject's description text, not its code. A missing subject,
        // or a description outside the six listed, falls back to the same colour as the second
        // case.
        val dictCodeDescription = appModel!!.getSubjectByType(subjectType)?.dictCodeDescription
        if (dictCodeDescription != null) {
            when (dictCodeDescription) {
                "经济法" -> return Color.parseColor("#38D5BE")
                "会计" -> return Color.parseColor("#FFC60A")
                "战略" -> return Color.parseColor("#9158F9")
                "审计" -> return Color.parseColor("#FF7318")
                "税法" -> return Color.parseColor("#186FEF")
                "财管" -> return Color.parseColor("#FF1818")
                else -> {
                }
            }
        }
        return Color.parseColor("#FFC60A")
    }

    /**
     * Stores the filter and redraws only when data is cached; otherwise the filter applies after
     * the next successful refresh.
     */
    fun setSelectSubject(selectSubject: ExamTypeBean.Subject?) {
        this.selectSubject = selectSubject

        if (chatDataSubjectList != null && chatDataSubjectList!!.isNotEmpty()) {
            noticeDataUpdate()
        }
    }

    /**
     * Takes effect on the next refreshData call and does not refetch by itself.
     */
    fun setUserId(userId: Long) {
        this.userId = userId
    }

    /**
     * Triggers a request at once, so it must be called after the view exists and after setUserId.
     */
    fun setShowStudyDataType(type: Int) {
        showStudyDataType = type
        refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
