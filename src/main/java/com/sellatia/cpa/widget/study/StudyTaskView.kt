/*
 * Renders one study task as a clickable card and routes a tap to the screen for that kind of task.
 * setTaskData first shows or hides the card. It then draws either a progress ring with a
 * percentage or a completion icon from current and total. Finally it fills the title, subtitle,
 * count and icon by type and installs the click listener. A tap opens a main-screen section
 * through intentToMain, the plan detail page, or, for wrong-topic tasks, the practice flow for a
 * single record or a record dialog. Every constructor inflates the same layout, so the lookups in
 * setTaskData find their views.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.getSubjectBySubjectType
import com.sellatia.cpa.intentToMain
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.task.TaskBean
import com.sellatia.cpa.ui.task.plan.PlanDetailActivity
import com.sellatia.cpa.ui.wrongbook.WrongTopicActivity
import com.sellatia.cpa.util.dialog.TaskWrongTopicRecordDialog
import com.sellatia.cpa.widget.CircularProgressView

class StudyTaskView : FrameLayout {


    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.view_study_task, this)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(getContext(), R.layout.view_study_task, this)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleRes: Int) : super(context, attributeSet,
        defStyleRes) {
        inflate(getContext(), R.layout.view_study_task, this)
    }

    /**
     * A type outside 1 to 6 still updates the progress area, but the texts, icon and click
     * listener stay as the layout or an earlier call left them.
     */
    fun setTaskData(data: TaskBean?) {
        // Shown when there is a target count, or for plan tasks (types 2 and 3) even without one
        if (data == null || !(data.total != 0 || data.type == 2 || data.type == 3)) {
            // GONE rather than INVISIBLE, so the card takes no space in its parent.
            visibility = GONE
            return
        }
        visibility = VISIBLE

        //任务完成状态
        if (data.total != 0) {
            // The percentage is truncated by integer division: current 3 of total 4 gives 75, 2 of
            // 3 gives 66, and 5 of 4 gives 125, which falls into the completed branch.
            val percent = data.current * 100 / data.total
            if (percent < 100) {
                findViewById<CircularProgressView>(R.id.progress_task)?.visibility = VISIBLE
                findViewById<TextView>(R.id.tv_task_percent)?.visibility = VISIBLE
                findViewById<ImageView>(R.id.iv_complete)?.visibility = GONE
                findViewById<CircularProgressView>(R.id.progress_task)?.setProgress(percent)
                findViewById<TextView>(R.id.tv_task_percent)?.text = "$percent%"
            } else {
                findViewById<CircularProgressView>(R.id.progress_task)?.visibility = GONE
                findViewById<TextView>(R.id.tv_task_percent)?.visibility = GONE
                findViewById<ImageView>(R.id.iv_complete)?.visibility = VISIBLE
            }
        } else {
            // With no target (a plan task with total 0) the card shows no ring, no percentage and
            // no icon.
            findViewById<CircularProgressView>(R.id.progress_task)?.visibility = GONE
            findViewById<TextView>(R.id.tv_task_percent)?.visibility = GONE
            findViewById<ImageView>(R.id.iv_complete)?.visibility = GONE
        }

        //任务类型
        when (data.type) {
            1 -> {
                // The total is shown as minutes in the title; tv_task_number is not written for
                // this type, so it keeps its earlier text.
                findViewById<TextView>(R.id.tv_task_name)?.text = "学习课程${data.total}分钟"
                findViewById<TextView>(R.id.tv_task_info)?.text = "打磨0基础学习障碍"
                findViewById<ImageView>(R.id.iv_task)?.setImageResource(R.mipmap.ic_task_type_1)
                setOnClickListener {
                    intentToMain(context, "type_study")
                }

            }
            2 -> {
                findViewById<TextView>(R.id.tv_task_name)?.text = data.mainTitle
                findViewById<TextView>(R.id.tv_task_info)?.text = data.subTitle
                findViewById<TextView>(R.id.tv_task_number)?.text = "(${data.current}/${data.total})"
                findViewById<ImageView>(R.id.iv_task)?.setImageResource(R.mipmap.ic_task_type_2)
                // Types 2 and 3 open the same page and differ only in icon and text.
                setOnClickListener {
                    intentToTaskPlanPage()
                }
            }
            3 -> {
                findViewById<TextView>(R.id.tv_task_number)?.text = "(${data.current}/${data.total})"
                findViewById<TextView>(R.id.tv_task_name)?.text = data.mainTitle
                findViewById<TextView>(R.id.tv_task_info)?.text = data.subTitle
                findViewById<ImageView>(R.id.iv_task)?.setImageResource(R.mipmap.ic_task_type_3)
                setOnClickListener {
                    intentToTaskPlanPage()
                }
            }
            4 -> {
                findViewById<TextView>(R.id.tv_task_name)?.text = "做题量"
                findViewById<TextView>(R.id.tv_task_info)?.text = "优质好题，直击考点"
                findViewById<TextView>(R.id.tv_task_number)?.text = "(${data.current}/${data.total})"
                findViewById<ImageView>(R.id.iv_task)?.setImageResource(R.mipmap.ic_task_type_4)
                // Types 4 and 5 both open the topic section of the main screen.
                setOnClickListener {
                    intentToMain(context, "type_topic")
                }
            }
            5 -> {
                findViewById<TextView>(R.id.tv_task_name)?.text = "速记本"
                findViewById<TextView>(R.id.tv_task_info)?.text = "速学速记，快速检验"
                findViewById<TextView>(R.id.tv_task_number)?.text = "(${data.current}/${data.total})"
                findViewById<ImageView>(R.id.iv_task)?.setImageResource(R.mipmap.ic_task_type_5)
                setOnClickListener {
                    intentToMain(context, "type_topic")
                }
            }
            6 -> {
                findViewById<TextView>(R.id.tv_task_name)?.text = "错题练习"
                findViewById<TextView>(R.id.tv_task_info)?.text = "消灭错题，及时巩固"
                findViewById<TextView>(R.id.tv_task_number)?.text = "(${data.current}/${data.total})"
                findViewById<ImageView>(R.id.iv_task)?.setImageResource(R.mipmap.ic_task_type_6)
                setOnClickListener {
                    val list: List<TaskBean.WrongTopicInfo>? = data.wrongTopicInfos
                    // Exactly one record goes straight to its practice; no records or several hand
                    // the whole task to the dialog, and a null list counts as no records.
                    if (list != null && list.isNotEmpty() && list.size == 1) {
                        goWrongTopicPage(list[0])
                    } else {
                        val act = context
                        // The dialog needs a FragmentManager, so if the view's context is not a
                        // BaseActivity the tap does nothing.
                        if (act is BaseActivity) {
                            val dialog = TaskWrongTopicRecordDialog.newInstance(data)
                            dialog.show(act.supportFragmentManager, "showTaskWrongTopicRecordDialog")
                        }
                    }
                }
            }
        }

    }

    /**
     * Makes the record's subject the app-wide selected subject when getSubjectBySubjectType finds
     * one for the current exam type. It then loads the record's topics with continuePractice and
     * passes them, with the record's recent study date, to WrongTopicActivity.newIntent. The !!
     * throws if MyApplication.context is null.
     */
    private fun goWrongTopicPage(data: TaskBean.WrongTopicInfo) {
        getSubjectBySubjectType(MyApplication.context!!.selectExamType, data.subjectType)?.let {
            MyApplication.context?.selectSubject = it
        }
        DataManager.getInstance().continuePractice(data.topicIds, null).subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean> {
            override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                val data1 = response.data
                WrongTopicActivity.newIntent(context, null, data1, null, data.recentlyWrongStudyDate)
            }

            override fun onFail(code: Int?, message: String?) {

            }
        })
    }

    /**
     * Opens the plan detail page with no extras, so it behaves the same whichever task was tapped.
     */
    private fun intentToTaskPlanPage() {

        val intent = Intent(context, PlanDetailActivity::class.java)
        context.startActivity(intent)
    }


}
