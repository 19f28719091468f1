/*
 * Renders each day cell of an NCalendar for the study calendar. A cell shows the day number, a
 * yellow oval when its date is in the checked list, and a flower image when flowerMap holds an
 * entry with a non-empty seedsImg for that date. setDateFlowerData replaces flowerMap and asks the
 * calendar to redraw, so every bind callback reads the fresh map through setLunar. The map's keys
 * must match the text that setLunar builds from each LocalDate.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.calendar.CalendarFlowerData
import com.sellatia.cpa.util.StringUtils
import com.necer.calendar.NCalendar
import com.necer.painter.CalendarAdapter

import java.util.HashMap

import org.joda.time.LocalDate

class StudyCalendarAdapter(var calendarView: NCalendar) : CalendarAdapter(){

    /**
     * Keyed by each entry's studyDate string; a date with no key shows no flower. The map is
     * nullable, so every access uses safe calls.
     */
    var flowerMap: HashMap<String,CalendarFlowerData>?=HashMap()

    override fun getCalendarItemView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.item_study_calendar,null)

    }

    /**
     * For today's cell the checked highlight goes on the separate v_bg view, while the other bind
     * callbacks put it on the date text itself.
     */
    override fun onBindToadyView(view: View, localDate: LocalDate, totalCheckedDateList: List<LocalDate>) {
        val tvCalendarDay = view.findViewById<TextView>(R.id.tv_date)
        val tvBg = view.findViewById<View>(R.id.v_bg)
        tvCalendarDay.text = localDate.dayOfMonth.toString()
        setLunar(view,localDate,totalCheckedDateList)
        if (totalCheckedDateList.contains(localDate)){
            tvBg.setBackgroundResource(R.drawable.shape_ova_yellow)
        }else{
            tvBg.setBackgroundResource(R.color.transparent)
        }

    }

    override fun onBindCurrentMonthOrWeekView(view: View, localDate: LocalDate, totalCheckedDateList: MutableList<LocalDate>) {
        val tvCalendarDay = view.findViewById<TextView>(R.id.tv_date)
        tvCalendarDay.text = localDate.dayOfMonth.toString()
        setLunar(view,localDate,totalCheckedDateList)
        if(totalCheckedDateList.contains(localDate)){
            tvCalendarDay.setBackgroundResource(R.drawable.shape_ova_yellow)
        }else{
            tvCalendarDay.setBackgroundResource(R.color.transparent)
        }
    }

    override fun onBindLastOrNextMonthView(view: View, localDate: LocalDate, totalCheckedDateList: MutableList<LocalDate>) {
        val tvCalendarDay = view.findViewById<TextView>(R.id.tv_date)
        tvCalendarDay.text = localDate.dayOfMonth.toString()
        setLunar(view,localDate,totalCheckedDateList)
        if(totalCheckedDateList.contains(localDate)){
            tvCalendarDay.setBackgroundResource(R.drawable.shape_ova_yellow)
        }else{
            tvCalendarDay.setBackgroundResource(R.color.transparent)
        }
    }

    /**
     * Disabled dates get only the day number and gray text, with no flower lookup and no checked
     * background.
     */
    override fun onBindDisableDateView(view: View, localDate: LocalDate) {
        val tvCalendarDay = view.findViewById<TextView>(R.id.tv_date)
        tvCalendarDay.text = localDate.dayOfMonth.toString()
        tvCalendarDay.setTextColor(ContextCompat.getColor(view.context,R.color.text_gray))
    }



    // Shows the flower image stored for this date, if any
    private fun setLunar(view: View, localDate: LocalDate, selectedDateList: List<LocalDate>) {
        val ivFlower = view.findViewById<ImageView>(R.id.iv_flower)
        // The key is the date formatted as four-digit year, two-digit month and two-digit day
        // joined by dashes, so a studyDate stored in any other format never matches.
        val date = flowerMap?.get(localDate.toString("yyyy-MM-dd"))
        // An entry whose seedsImg is null or empty is treated like a missing entry and hides the
        // image.
        if(date!=null&&!StringUtils.isEmpty(date.seedsImg)){
            ivFlower.visibility=View.VISIBLE
            Glide.with(view).load(date.seedsImg).into(ivFlower)
        }else{
            // INVISIBLE rather than GONE keeps the image's space, so cells with and without a
            // flower keep the same layout.
            ivFlower.visibility=View.INVISIBLE
        }
    }

    fun setDateFlowerData(list: List<CalendarFlowerData>){
        // Clearing first drops flowers for dates absent from the new list; if two entries share a
        // studyDate, the later one wins.
        flowerMap?.clear()
        list.forEach {
            flowerMap?.put(it.studyDate,it)
        }
        // Redraws the calendar so cells that are already bound run setLunar again against the new
        // map.
        calendarView.notifyCalendar()
    }
}
