/*
 * A dialog that shows one day's clock-in detail: a grid of energy rewards per streak day and a
 * share button. initView reads the bean passed to the constructor, builds the grid through
 * initClockEnergyRvView, and picks the share label from isClockIn. With the no-argument
 * constructor the bean stays null, so the grid is empty and the share click does nothing. Each
 * grid cell compares its day with continuousDay to mark the days already reached and the cell for
 * today.
 */
package com.sellatia.cpa.ui.my.studycalender.clock

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.calendar.StudyCalendarDayDetailBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import com.sellatia.cpa.widget.CornersFrameLayout
import com.zhy.adapter.recyclerview.base.ViewHolder

class CalendarClockDialog: BaseAlertDialog {

    /**
     * This stays null when the dialog is created with the no-argument constructor.
     */
    var studyClockInInfo: StudyCalendarDayDetailBean?=null

    var adapter: EmptyAdapter<StudyCalendarDayDetailBean.ClockEnergy>?=null
    /**
     * A fresh copy of clockInEnergyInfo is built each time initClockEnergyRvView runs, and it
     * stays empty when that info is missing.
     */
    var listDatEnergy: MutableList<StudyCalendarDayDetailBean.ClockEnergy>?=null

    constructor()

    constructor(studyClockInInfo: StudyCalendarDayDetailBean){
        this.studyClockInInfo = studyClockInInfo
    }

    override fun layoutId(): Int {
        return R.layout.dialog_calendar_clock
    }

    override fun initView() {
        val flContent = requireView().findViewById<CornersFrameLayout>(R.id.fl_content)
        flContent.setBackgroundResource(R.color.transparent)


        initClockEnergyRvView()

        val tvShare = requireView().findViewById<TextView>(R.id.tv_share)
        tvShare.setOnClickListener {
            onShareClick()
        }
        // The label depends only on isClockIn being 1; a missing studyClockInInfo falls through to
        // the second label.
        if(studyClockInInfo?.studyClockInInfo!=null&&studyClockInInfo?.studyClockInInfo?.isClockIn==1){
            requireView().findViewById<TextView>(R.id.tv_share).text="今日已打卡"
        }else{
            requireView().findViewById<TextView>(R.id.tv_share).text="分享打卡"
        }

    }

    private fun onShareClick(){
        // The share screen opens only when a bean exists, and the dialog closes only after that
        // launch.
        studyClockInInfo?.let {
            ShareClockActivity.newIntent(requireContext(),it)
            dismiss()
        }
    }

    private fun initClockEnergyRvView(){
        listDatEnergy = mutableListOf()
        if(studyClockInInfo?.studyClockInInfo?.clockInEnergyInfo!=null){
            studyClockInInfo?.studyClockInInfo?.clockInEnergyInfo?.let { listDatEnergy?.addAll(it) }
        }
        val activity:FragmentActivity?=this.activity
        // The font is loaded once per grid build and reused by every cell that convert binds.
        val typeface = Typeface.createFromAsset(activity?.assets, "TXMedium.ttf");
        adapter =  object : EmptyAdapter<StudyCalendarDayDetailBean.ClockEnergy>(context, R.layout.item_calendar_clock_energy_day,listDatEnergy){
            override fun convert(holder: ViewHolder, data: StudyCalendarDayDetailBean.ClockEnergy, position: Int) {
                val tvEnergy = holder.getView<TextView>(R.id.tv_clock_energy)
                val ivEnergy = holder.getView<ImageView>(R.id.iv_clock_energy)
                val tvDay = holder.getView<TextView>(R.id.tv_clock_day)
                val llEnergy = holder.getView<View>(R.id.ll_clock)

                tvEnergy.text="+${data.energy}"
                tvEnergy.typeface = typeface
                tvDay.text="第${StringUtils.number2CN(data.day)}天"

                // Days 1 to 6 get the small icon; day 7 and later get the big one.
                if(data.day<7){
                    ivEnergy.setImageResource(R.mipmap.ic_calendar_clock_energy)
                }else{
                    ivEnergy.setImageResource(R.mipmap.ic_calendar_clock_energy_big)
                }
                // A missing streak counts as 0, so no cell is styled as reached.
                val continuousDay = studyClockInInfo?.studyClockInInfo?.continuousDay?:0

                // Every day up to the streak length is styled as reached and its day label is
                // replaced. For example, with continuousDay 3, days 1 to 3 are reached.
                if(data.day<=continuousDay){
                    llEnergy.setBackgroundResource(R.drawable.shape_light_yellow_bg_8dp)
                    tvDay.text="已打卡"
                    tvDay.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_yellow))
                    tvEnergy.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_yellow))

                }else{
                    llEnergy.setBackgroundResource(R.drawable.shape_gray_bg)
                    tvDay.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_gray))
                    tvEnergy.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_black))

                }
                // If the user has clocked in today, the streak already includes today, so today is
                // day continuousDay; otherwise today is the next day, continuousDay+1. For
                // example, with a streak of 3, today is day 3 when clocked in and day 4 when not.
                // This check runs after the reached styling, so it overrides that label on day 3.
                if(studyClockInInfo?.studyClockInInfo?.isClockIn==1){
                    if(data.day==continuousDay){
                        tvDay.text="今日"
                    }
                }else{
                    if(data.day==continuousDay+1){
                        tvDay.text="今日"
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_clock_day).adapter=adapter
        val layoutManager = GridLayoutManager(context, 4)
        // the seventh item takes two columns
        layoutManager.spanSizeLookup=object : GridLayoutManager.SpanSizeLookup(){
            // With four columns, positions 0 to 3 fill the first row. Positions 4, 5 and 6 then
            // fill the second row as 1+1+2 columns.
            override fun getSpanSize(position: Int): Int {
                if(position==6){
                    return 2;
                }else{
                    return 1;
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_clock_day).layoutManager=layoutManager
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
