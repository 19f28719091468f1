/*
 * A home-page progress summary that shows completed and total topic counts with a bar, plus a
 * second metric block whose content depends on data.type. Each constructor inflates the layout
 * into this frame and applies the DIN-Medium asset font to the three number labels.
 * setTopicNumberData then fills these labels, or hides the whole view when there is no data.
 * Before branching, each call makes the second block and its bar visible again and resets the
 * label to "总得分率", so nothing stays hidden from a call with another type.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.HomePageTopicNumberBean

class TopicHomeTotalProgressView : FrameLayout {

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.view_topic_home_total_progress, this)
        val typeface = Typeface.createFromAsset(getContext()?.assets, "DIN-Medium.otf")
        findViewById<TextView>(R.id.tv_done_number).typeface = typeface
        findViewById<TextView>(R.id.tv_total_number).typeface = typeface
        findViewById<TextView>(R.id.tv_rate).typeface = typeface
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        View.inflate(getContext(), R.layout.view_topic_home_total_progress, this)
        val typeface = Typeface.createFromAsset(getContext()?.assets, "DIN-Medium.otf")
        findViewById<TextView>(R.id.tv_done_number).typeface = typeface
        findViewById<TextView>(R.id.tv_total_number).typeface = typeface
        findViewById<TextView>(R.id.tv_rate).typeface = typeface
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        View.inflate(getContext(), R.layout.view_topic_home_total_progress, this)
        val typeface = Typeface.createFromAsset(getContext()?.assets, "DIN-Medium.otf")
        findViewById<TextView>(R.id.tv_done_number).typeface = typeface
        findViewById<TextView>(R.id.tv_total_number).typeface = typeface
        findViewById<TextView>(R.id.tv_rate).typeface = typeface
    }


    /**
     * Branching uses data.type, not the type parameter.
     */
    fun setTopicNumberData(data: HomePageTopicNumberBean.Data?,type:Int){
        if(data == null){
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // The trailing slash makes this label and the total read together as, for example, 37/120.
        findViewById<TextView>(R.id.tv_done_number).text = "${data.completedNum}/"
        findViewById<TextView>(R.id.tv_total_number).text = ""+data.totalNum
        var progress = 0
        // A zero total keeps progress at 0 and avoids dividing by zero. Integer division
        // truncates, so 37 of 120 gives 3700/120 = 30.
        if(data.totalNum != 0){
            progress = data.completedNum.toInt()*100/data.totalNum
        }
        // The animated setProgress overload exists only from API 24 (N).
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<ProgressBar>(R.id.progress_bar_1).setProgress(progress, true)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar_1).setProgress(progress)
        }
        // These resets come before the when so each type starts from the full second block.
        findViewById<ConstraintLayout>(R.id.cl_progress_2).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progress_bar_2).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_info_2).text = "总得分率"
        // Types 1, 2, 6 and 7 hide the second block; 3 and 5 show the score rate; 4 shows today's
        // count without a bar. Any other value keeps the reset block, and tv_rate keeps its
        // earlier text.
        when(data.type){
            1->{
                findViewById<ConstraintLayout>(R.id.cl_progress_2).visibility = View.GONE
            }
            2->{
                findViewById<ConstraintLayout>(R.id.cl_progress_2).visibility = View.GONE
            }
            3->{
                // The label is set before conversion, so if scoreRate.toInt() throws, the label
                // shows the new rate while the bar keeps its previous value.
                try {
                    findViewById<TextView>(R.id.tv_rate).text = "${data.scoreRate}%"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        findViewById<ProgressBar>(R.id.progress_bar_2).setProgress(data.scoreRate.toInt(), true)
                    } else {
                        findViewById<ProgressBar>(R.id.progress_bar_2).setProgress(data.scoreRate.toInt())
                    }
                } catch (e: Exception) {
                }
            }
            4->{
                // Only the bar is hidden here; the block stays visible, and its label is changed
                // to "今日做题".
                findViewById<TextView>(R.id.tv_rate).text = "${data.todayNum}"
                findViewById<ProgressBar>(R.id.progress_bar_2).visibility = View.GONE
                findViewById<TextView>(R.id.tv_info_2).text = "今日做题"
            }
            5->{
                try {
                    findViewById<TextView>(R.id.tv_rate).text = "${data.scoreRate}%"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        findViewById<ProgressBar>(R.id.progress_bar_2).setProgress(data.scoreRate.toInt(), true)
                    } else {
                        findViewById<ProgressBar>(R.id.progress_bar_2).setProgress(data.scoreRate.toInt())
                    }
                } catch (e: Exception) {
                }
            }
            6->{
                findViewById<ConstraintLayout>(R.id.cl_progress_2).visibility = View.GONE
            }
            7->{
                findViewById<ConstraintLayout>(R.id.cl_progress_2).visibility = View.GONE
            }
        }
    }

}
