/*
 * Shows the details of one exam point: its content in the title, its frequency as a star rating
 * and its description. Views are filled only when an examPoint was passed to the constructor;
 * otherwise the layout stays as inflated.
 */
package com.sellatia.cpa.util.dialog

import android.widget.RatingBar
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis

class ExamPointDetailDialog : BaseAlertDialog{

    var examPoint: TopicAnalysis.ExamPoint? = null

    constructor(examPoint: TopicAnalysis.ExamPoint){
        this.examPoint = examPoint
    }

    constructor(){}

    override fun initView() {
        if(examPoint != null){
            requireView().findViewById<TextView>(R.id.tv_title).text = "考点: ${examPoint?.examPointContent}"
            // frequency is converted to a float for the RatingBar, e.g. 3 becomes a rating of 3.0.
            requireView().findViewById<RatingBar>(R.id.rating_bar).rating = examPoint!!.frequency.toFloat()
            requireView().findViewById<TextView>(R.id.tv_des).text = examPoint!!.description
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_exam_point_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
