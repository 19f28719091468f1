package com.sellatia.cpa.widget.calendar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.calendar.StudyCalendarDayDetailBean

/**
 * The courses studied on the chosen calendar day: one row per course with its study minutes and
 * scoring rate. Like TodayDoneTopicView it shows the first two rows until expanded with the arrow,
 * and an empty note when there is no course.
 */
class TodayLearnCourseView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    var dataList: List<StudyCalendarDayDetailBean.SubjectDataCourse>? = null
    var expand: Boolean = false

    private val density = resources.displayMetrics.density
    private val ivExpand = ImageView(context)
    private val llCourse = LinearLayout(context)
    private val tvEmpty = TextView(context)

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        addView(root)

        val header = LinearLayout(context)
        header.orientation = LinearLayout.HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        val title = text("今日学习课程", 15f, Color.BLACK)
        header.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        ivExpand.setImageResource(R.mipmap.ic_arrow_down_gray_48)
        val arrow = (24 * density).toInt()
        header.addView(ivExpand, LinearLayout.LayoutParams(arrow, arrow))
        root.addView(header)

        llCourse.orientation = LinearLayout.VERTICAL
        root.addView(llCourse)

        tvEmpty.text = "今天还没有学习课程哦~"
        tvEmpty.setTextColor(Color.GRAY)
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        tvEmpty.setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
        root.addView(tvEmpty)

        ivExpand.setOnClickListener { changeExpand() }
        llCourse.setOnClickListener { changeExpand() }
        setItemData(null)
    }

    private fun changeExpand() {
        expand = !expand
        ivExpand.setImageResource(if (expand) R.mipmap.ic_arrow_up_gray_48 else R.mipmap.ic_arrow_down_gray_48)
        setItemData(dataList)
    }

    fun setItemData(list: List<StudyCalendarDayDetailBean.SubjectDataCourse>?) {
        dataList = list
        llCourse.removeAllViews()
        if (list.isNullOrEmpty()) {
            llCourse.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
            ivExpand.visibility = View.GONE
            return
        }
        ivExpand.visibility = if (list.size > 2) View.VISIBLE else View.GONE
        llCourse.visibility = View.VISIBLE
        tvEmpty.visibility = View.GONE
        val shown = if (expand) list else list.take(2)
        shown.forEach { course ->
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            row.setPadding(0, (8 * density).toInt(), 0, (8 * density).toInt())
            row.addView(text(course.courseName ?: "", 13f, Color.DKGRAY),
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(text("${course.totalStudyMinutes}分钟", 13f, Color.DKGRAY))
            row.addView(text("${course.averageScoringRatePercent}%", 13f, Color.DKGRAY).apply {
                gravity = Gravity.END
                minWidth = (56 * density).toInt()
            })
            llCourse.addView(row)
        }
    }

    private fun text(value: String, sizeSp: Float, color: Int): TextView {
        return TextView(context).apply {
            text = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
        }
    }
}
