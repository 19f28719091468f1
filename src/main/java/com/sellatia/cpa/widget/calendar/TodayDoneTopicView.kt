/*
 * Lists the chapters practised today as rows, collapsed to the first two unless expanded. Every
 * constructor inflates the layout and sends clicks on the arrow or on the row container to
 * changeExpand. That method flips expand, swaps the arrow icon and rebuilds the rows from the
 * stored dataList. setItemData stores the list and shows an empty label when there is nothing, and
 * the two-argument version sets the total-count title first.
 */
package com.sellatia.cpa.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.calendar.StudyCalendarDayDetailBean

class TodayDoneTopicView : FrameLayout {

    var dataList : List<StudyCalendarDayDetailBean.SubjectDataChapter>?=null
    /**
     * Starts collapsed and is kept across setItemData calls, so new data keeps the current
     * expanded state.
     */
    var expand: Boolean = false

    constructor(context: Context): super(context){
        View.inflate(context, R.layout.view_calendar_today_done_topic, this)

        findViewById<ImageView>(R.id.iv_expand).setOnClickListener {
            changeExpand()
        }
        findViewById<LinearLayout>(R.id.ll_today_done_topic).setOnClickListener {
            changeExpand()
        }
    }

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet){
        View.inflate(context, R.layout.view_calendar_today_done_topic, this)

        findViewById<ImageView>(R.id.iv_expand).setOnClickListener {
            changeExpand()
        }

        findViewById<LinearLayout>(R.id.ll_today_done_topic).setOnClickListener {
            changeExpand()
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int):super(context, attributeSet, defStyleAttr){
        View.inflate(context, R.layout.view_calendar_today_done_topic, this)

        findViewById<ImageView>(R.id.iv_expand).setOnClickListener {
            changeExpand()
        }

        findViewById<LinearLayout>(R.id.ll_today_done_topic).setOnClickListener {
            changeExpand()
        }
    }

    internal fun changeExpand(){
        expand = !expand
        if(expand){
            findViewById<ImageView>(R.id.iv_expand).setImageResource( R.mipmap.ic_arrow_up_gray_48)
        }else{
            findViewById<ImageView>(R.id.iv_expand).setImageResource( R.mipmap.ic_arrow_down_gray_48)
        }
        // Rebuilding from the stored dataList lets the row count follow the new expand state
        // without the caller passing data again.
        setItemData(dataList)

    }

    /**
     * 今日做过的章节题目，收起时只显示前两条
     */
    fun setItemData(list: List<StudyCalendarDayDetailBean.SubjectDataChapter>?) {

        dataList = list
        // Null and empty lists both show the empty label and hide the rows and the arrow.
        if (dataList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_today_done_topic).visibility = View.GONE
            findViewById<TextView>(R.id.v_today_done_topic_empty).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_expand).visibility = View.GONE
            return
        }

        // The arrow appears only with more than two chapters, because two or fewer already fit in
        // the collapsed view.
        if(dataList!!.size>2){
            findViewById<ImageView>(R.id.iv_expand).visibility = View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.iv_expand).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.ll_today_done_topic).visibility = View.VISIBLE
        findViewById<TextView>(R.id.v_today_done_topic_empty).visibility = View.GONE
        // Old rows are removed first, so repeated calls don't append duplicates.
        findViewById<LinearLayout>(R.id.ll_today_done_topic).removeAllViews()

        for (index in 0 until dataList!!.size) {
            if(!expand) {
                // When collapsed the loop returns at index 2: with five chapters only rows 0 and 1
                // are added.
                if (index > 1) {
                    return
                }
            }
            val view = View.inflate(context, R.layout.item_calendar_today_done_topic, null)
            val tv_chapter_name = view.findViewById<TextView>(R.id.tv_chapter_name)
            val tv_topic_number = view.findViewById<TextView>(R.id.tv_topic_number)
            val tv_topic_rate = view.findViewById<TextView>(R.id.tv_topic_rate)

            tv_chapter_name.text = dataList!![index].chapterName
            // The count gets a 题 suffix and the rate a percent sign, so 12 and 85 show as "12题"
            // and "85%".
            tv_topic_number.text= "${dataList!![index].totalNum}题"
            tv_topic_rate.text= "${dataList!![index].averageScoringRatePercent}%"

            findViewById<LinearLayout>(R.id.ll_today_done_topic).addView(view)

        }
    }

    fun setItemData(totalNum : Int ,list: List<StudyCalendarDayDetailBean.SubjectDataChapter>?){

        findViewById<TextView>(R.id.tv_today_topic_number_title).text="今日斩题：$totalNum"

        setItemData(list)
    }
}
