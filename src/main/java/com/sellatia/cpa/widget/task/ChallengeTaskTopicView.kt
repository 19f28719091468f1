/*
 * Shows one challenge task as a card: setData stores the bean and changes the layout by its
 * status, and a tap passes whatever bean is stored at that moment to
 * TopicNumberChallengeActivity.newIntent. Views that a status branch does not touch keep whatever
 * an earlier call left in them. Reusing the card for another task therefore relies on each status
 * writing its own fields.
 */
package com.sellatia.cpa.widget.task

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.getSubjectBySubjectType
import com.sellatia.cpa.mvp.bean.task.challenge.ChallengeTaskBean
import com.sellatia.cpa.ui.task.challenge.TopicNumberChallengeActivity
import com.sellatia.cpa.util.StringUtils
import kotlinx.android.synthetic.main.view_challenge_task_topic.view.*

@SuppressLint("SetTextI18n")
class ChallengeTaskTopicView: FrameLayout {

    // Null until setData runs, so a tap before that hands null to newIntent.
    var mChallengeTaskBean : ChallengeTaskBean? = null

    // Each of the three constructors inflates the same layout into this frame and installs the
    // same click listener, so the card behaves the same whether it is built in code or from XML.
    constructor(context: Context) : super(context){
        inflate(context, R.layout.view_challenge_task_topic,this)
        setOnClickListener {
            TopicNumberChallengeActivity.newIntent(context,mChallengeTaskBean)
        }
    }

    constructor(context: Context, attr: AttributeSet) : super(context,attr){
        inflate(context, R.layout.view_challenge_task_topic,this)
        setOnClickListener {
            TopicNumberChallengeActivity.newIntent(context,mChallengeTaskBean)
        }
    }

    constructor(context: Context, attr: AttributeSet, defStyleInt: Int) : super(context,attr,defStyleInt){
        inflate(context, R.layout.view_challenge_task_topic,this)
        setOnClickListener {
            TopicNumberChallengeActivity.newIntent(context,mChallengeTaskBean)
        }
    }

    fun setData(data:ChallengeTaskBean){
        this.mChallengeTaskBean = data
        // An empty desc leaves the earlier status text in place; statuses 3 and 4 overwrite this
        // text further down in any case.
        if (!StringUtils.isEmpty(data.desc)) {
            tv_task_status.text = data.desc
        }
        // Only statuses 1, 3 and 4 change the layout; any other value updates just the
        // description.
        when(data.status){
            1-> {
                btn_challenge.visibility = View.GONE
                cl_progress_1.visibility = View.VISIBLE
                // Each progress row shows only when its total is non-zero. For example, otopic 20
                // with doneOtopic 5 gives "5/" and "20题" and a bar filled to 5 of 20.
                if (data.otopic != 0){
                    cl_progress_1.visibility = View.VISIBLE
                    tv_number_progress.text = "${data.doneOtopic}/"
                    tv_number_total.text = "${data.otopic}题"
                    progress_bar_1.max = data.otopic
                    progress_bar_1.progress = data.doneOtopic
                }else{
                    cl_progress_1.visibility = View.GONE
                }

                if (data.stopic != 0){
                    cl_progress_2.visibility = View.VISIBLE
                    tv_number_progress_2.text = "${data.doneStopic}/"
                    tv_number_total_2.text = "${data.stopic}题"
                    progress_bar_2.max = data.stopic
                    progress_bar_2.progress = data.doneStopic
                }else{
                    cl_progress_2.visibility = View.GONE
                }
            }
            3->{
                // 完全失败
                val subject = getSubjectBySubjectType(
                    MyApplication.context.selectExamType,
                    data.subjectType
                )
                btn_challenge.text = "重新挑战"
                // If no subject matches the exam type and subjectType, the safe call yields null
                // and the template prints "null" inside the title.
                tv_task_status.text = "《${subject?.dictCodeDescription}》任务${data.configSubId}挑战失败！"
                iv_challenge_task_status.setImageResource(R.mipmap.ic_challenge_status_fail)
            }
            4->{
                // 完全成功
                val subject = getSubjectBySubjectType(
                    MyApplication.context.selectExamType,
                    data.subjectType
                )
                tv_task_status.text = "挑战成功《${subject?.dictCodeDescription}》任务${data.configSubId}，已获得${data.backEnergy}能量"
                iv_challenge_task_status.setImageResource(R.mipmap.ic_challenge_status_success)
            }
        }
    }
}
