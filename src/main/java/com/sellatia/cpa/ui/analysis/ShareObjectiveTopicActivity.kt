/*
 * Displays a read-only analysis of one objective question, taken from an OTopicAnalysis passed in
 * the launching Intent. onViewCreate drives the whole screen. It stores the topic, builds the
 * option list (rows colored through isLetterRight and isLetterSelect), and fills the answer and
 * statistics text. It then calls initExamPointRvView before setTopicData, because the exam-point
 * adapter and its span lookup hold the same listExamPoint that setTopicData refills in place.
 * newIntent launches the screen and stores the topic under the "topic" key that onViewCreate reads
 * back.
 */
package com.sellatia.cpa.ui.analysis

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.util.MathUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ExamPointDetailDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.ShowTopicView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlin.properties.Delegates

class ShareObjectiveTopicActivity : BaseShareActivity() {

    /**
     * Delegates.notNull throws IllegalStateException if read before onViewCreate assigns it, so
     * the adapter callbacks and both letter checks depend on that assignment having happened.
     */
    var topic: OTopicAnalysis by Delegates.notNull()
    var adapter: EmptyAdapter<ObjectiveTopic.Answer>? = null
    var adapterExamPoint: EmptyAdapter<TopicAnalysis.ExamPoint>? = null
    var listExamPoint: MutableList<TopicAnalysis.ExamPoint>? = null
    var listData: MutableList<ObjectiveTopic.Answer>? = null


    override fun getLayoutID(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/ShareObjectiveTopicActivity", "method:getLayoutID")
        MonitorTime.start()
        return R.layout.activity_share_objective_topic
    }

    override fun onViewCreate() {
        LogSaveManager.getInstance().record(Log.INFO, "/ShareObjectiveTopicActivity", "method:onViewCreate")
        MonitorTime.start()
        // Same key as newIntent writes. Any other value, or a missing extra, returns early, so no
        // adapter is built and the layout stays unfilled.
        val data = intent.getSerializableExtra("topic")
        if (data is OTopicAnalysis) {
            topic = data
        } else {
            MonitorTime.end("com/sellatia/cpa/ui/analysis/ShareObjectiveTopicActivity", "method:onViewCreate")
            return
        }

        // The adapter gets its own mutable copy of the topic's answers rather than the topic's
        // list.
        listData = mutableListOf()
        listData?.addAll(topic.answers)

        showLog("listData?.${listData?.size}")

        adapter = object : EmptyAdapter<ObjectiveTopic.Answer>(this, R.layout.item_objective_topic_analysis_answer, listData) {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: ViewHolder, data: ObjectiveTopic.Answer, position: Int) {
                val layout = holder.getView<View>(R.id.layout_item_ans)
                val tvLetter = holder.getView<TextView>(R.id.tv_letter)
                val ivDone = holder.getView<ImageView>(R.id.iv_done)
                val tvAns = holder.getView<FlexibleRichTextView>(R.id.tv_topic_answer)
                tvAns.setHtmlText(data.content)
                tvLetter.text = data.letter
                // Three outcomes per option: a correct option gets the green tick; a wrong option
                // the user picked gets the orange error style; any other option gets the plain
                // unselected style.
                if (isLetterRight(data)) {
                    ivDone.setImageResource(R.mipmap.ic_analysis_item_right)
                    layout.setBackgroundResource(R.drawable.shape_object_topic_right)
                    tvAns.setTextColor(ContextCompat.getColor(this@ShareObjectiveTopicActivity, R.color.text_green))
                    // When optionType is not 1, a correct option the user did not pick keeps the
                    // tick but loses the green styling. Example: answer "AB", myAnswer "A" gives
                    // option B a tick with black text. When optionType is 1, every correct option
                    // stays fully green.
                    if (topic.optionType != 1 && !isLetterSelect(data)) {
                        tvAns.setTextColor(ContextCompat.getColor(this@ShareObjectiveTopicActivity, R.color.text_black))
                        layout.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                    }
                } else {
                    if (isLetterSelect(data)) {
                        ivDone.setImageResource(R.mipmap.ic_analysis_item_error)
                        layout.setBackgroundResource(R.drawable.shape_object_topic_error)
                        tvAns.setTextColor(ContextCompat.getColor(this@ShareObjectiveTopicActivity, R.color.text_orange))
                    } else {
                        tvAns.setTextColor(ContextCompat.getColor(this@ShareObjectiveTopicActivity, R.color.text_black))
                        layout.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                    }

                }


            }
        }
        findViewById<RecyclerView>(R.id.recycler_view_topic).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view_topic).layoutManager = RecyclerViewNoBugLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        findViewById<ShowTopicView>(R.id.stv_topic_title).setTopicContent(topic.title)


        findViewById<TextView>(R.id.tv_right_answer).text = topic.answer

        // A null or empty answer shows the "not answered" string instead of a blank.
        if (!StringUtils.isEmpty(topic.myAnswer)) {
            findViewById<TextView>(R.id.tv_my_answer).text = topic.myAnswer
        } else {
            findViewById<TextView>(R.id.tv_my_answer).text = getString(R.string.str_not_answer)
        }

        // Exact string comparison, so a null myAnswer, or a different letter order such as "BA"
        // against "AB", colors the user's answer orange.
        if(topic.answer == topic.myAnswer){
            findViewById<TextView>(R.id.tv_my_answer).setTextColor(ContextCompat.getColor(this, R.color.text_green))
            findViewById<TextView>(R.id.tv_my_answer_title).setTextColor(ContextCompat.getColor(this, R.color.text_green))
        }else{
            findViewById<TextView>(R.id.tv_my_answer).setTextColor(ContextCompat.getColor(this, R.color.text_orange))
            findViewById<TextView>(R.id.tv_my_answer_title).setTextColor(ContextCompat.getColor(this, R.color.text_orange))
        }



        findViewById<TextView>(R.id.tv_average_accuracy).text = MathUtil.percent(topic.avgCorrectRate) + "%"
        // The total done count is correctTimes plus wrongTimes, and the same sum is the
        // denominator of the accuracy passed to MathUtil.percent.
        findViewById<TextView>(R.id.tv_total_done_number).text = String.format(getString(R.string.str_analysis_total_done_number), topic.correctTimes + topic.wrongTimes)
        findViewById<TextView>(R.id.tv_total_error_number).text = String.format(getString(R.string.str_analysis_total_error_number), topic.wrongTimes)
        findViewById<TextView>(R.id.tv_total_accuracy).text = String.format(getString(R.string.str_analysis_total_accuracy), MathUtil.percent(topic.correctTimes.toFloat(), (topic.correctTimes + topic.wrongTimes).toFloat()))

        // Must exist before initExamPointRvView, which hands this list reference to the adapter
        // and span lookup.
        listExamPoint = mutableListOf()
        initExamPointRvView()
        setTopicData(topic)
        // The discard reason is only made visible here; an empty reason leaves the view at its
        // layout default.
        if (!StringUtils.isEmpty(topic.discardReason)) {
            findViewById<TextView>(R.id.tv_discardReason).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_discardReason).text = topic.discardReason
        }
        MonitorTime.end("com/sellatia/cpa/ui/analysis/ShareObjectiveTopicActivity", "method:onViewCreate")
    }

    fun isLetterSelect(data: ObjectiveTopic.Answer): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/ShareObjectiveTopicActivity", "method:isLetterSelect")
        MonitorTime.start()
        // Substring test on the answer string. Example: myAnswer "AC" selects letters "A" and "C".
        // A null myAnswer gives false through the == true check.
        if (topic.myAnswer?.contains(data.letter) == true) {
            return true
        }
        return false
    }

    fun isLetterRight(data: ObjectiveTopic.Answer): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/ShareObjectiveTopicActivity", "method:isLetterRight")
        MonitorTime.start()
        // Same substring test against the correct answer, which is read as non-null here.
        if (topic.answer.contains(data.letter)) {
            return true
        }
        return false
    }

    private fun initExamPointRvView() {
        LogSaveManager.getInstance().record(Log.INFO, "/ShareObjectiveTopicActivity", "method:initExamPointRvView")
        MonitorTime.start()
        adapterExamPoint = object : EmptyAdapter<TopicAnalysis.ExamPoint>(this, R.layout.item_analysis_exam_point, listExamPoint) {
            override fun convert(holder: ViewHolder, data: TopicAnalysis.ExamPoint, position: Int) {
                val tvName = holder.getView<TextView>(R.id.tv_exam_point)
                val ivRightIcon = holder.getView<ImageView>(R.id.iv_right_icon)
                showLog("convert ${data.examPointContent}")
                tvName.text = data.examPointContent
                // Both branches set the icon visibility and the click listener because holders are
                // recycled; the no-op listener stops a reused row from keeping a previous item's
                // dialog.
                if (!StringUtils.isEmpty(data.description)) {
                    ivRightIcon.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val dialog = ExamPointDetailDialog(data)
                            dialog.show(supportFragmentManager, "ExamPointDetailDialog")
                        }
                    })
                } else {
                    ivRightIcon.visibility = View.GONE
                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //这里默认不跳转
                        }
                    })
                }


            }
        }
        findViewById<RecyclerView>(R.id.rv_exam_point).adapter = adapterExamPoint
        // The grid has 28 columns, and each exam point takes a width based on its text.
        val gridLayoutManager = GridLayoutManager(this, 28)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                //按考点文字长度计算占用列数，最多占满一行
                val spanSize: Int = listExamPoint?.get(position)?.examPointContent?.length?.plus(4) ?: 4
                return if (spanSize > 28) {
                    28
                } else {
                    spanSize
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_exam_point).layoutManager = gridLayoutManager
        MonitorTime.end("com/sellatia/cpa/ui/analysis/ShareObjectiveTopicActivity", "method:initExamPointRvView")
    }

    //刷新解析、视频和考点显示
    @SuppressLint("SetTextI18n")
    fun setTopicData(topic: TopicAnalysis) {
        LogSaveManager.getInstance().record(Log.INFO, "/ShareObjectiveTopicActivity", "method:setTopicData")
        MonitorTime.start()
        // The video section is only ever hidden here, never shown again.
        if (StringUtils.isEmpty(topic.videoUrl)) {
            findViewById<LinearLayout>(R.id.ll_video_analysis).visibility = View.GONE
        }
        findViewById<ShowTopicView>(R.id.stv_analysis).setTopicContent(topic.resolve)
        listExamPoint?.clear()
        // Only OTopicAnalysis and STopicQuestionDTOS supply exam points; any other subtype leaves
        // the list empty, which hides the exam-point section below.
        if (topic is OTopicAnalysis) {
            listExamPoint?.addAll(topic.otopicExamPointDTOs)
        } else if (topic is STopicAnalysis.STopicQuestionDTOS) {
            listExamPoint?.addAll(topic.stopicQuestionPointDTOS)
        }
        if (listExamPoint.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_exam_point)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_exam_point)?.visibility = View.VISIBLE
        }
        // After 1000 ms, posted through the exam-point RecyclerView, it notifies the option
        // adapter (not the exam-point adapter) that its data changed. The safe call skips this if
        // the view is absent.
        findViewById<RecyclerView>(R.id.rv_exam_point)?.postDelayed(object : Runnable {
            override fun run() {
                adapter?.notifyDataSetChanged()
            }
        }, 1000)
        MonitorTime.end("com/sellatia/cpa/ui/analysis/ShareObjectiveTopicActivity", "method:setTopicData")
    }

    companion object {


        /**
         * Starts the activity directly from the given context and returns nothing. The topic is
         * read back with getSerializableExtra, so it travels as a Serializable extra.
         */
        fun newIntent(context: Context, topic: OTopicAnalysis) {
            val intent = Intent(context, ShareObjectiveTopicActivity::class.java)
            intent.putExtra("topic", topic)
            context.startActivity(intent)
        }



    }



}
