/*
 * Shows the high-frequency exam points as expandable chapter rows and sends a tap on an exam point
 * either to a new practice or to resuming the practice stored on the device. requestData loads the
 * chapters and shows them at once. It then looks up the user's last exam point in the local
 * database, stores the matching child item in lastExamPoint and binds the list again so that row
 * gets its continue marker. When the tapped item is lastExamPoint, goTopicPage reads the saved
 * answers and offers to continue or redo; any other item goes to newTopic. The map field keeps
 * each chapter's expanded state across rebinds.
 */
package com.sellatia.cpa.ui.exampoint

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.exam.ExamDB
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointBean
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.request.CommitExamBean
import com.sellatia.cpa.util.AppMarketUtil
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.MathUtil
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.SelectExamPointTypeDialog
import com.zhy.adapter.recyclerview.base.ViewHolder

class ExamPointListActivity : BaseRecycleActivity<ExamPointBean>() {
    /**
     * Chapter name maps to 1 for expanded and 0 for collapsed; a missing key counts as collapsed.
     * Chapters that share a name share one entry.
     */
    var map: MutableMap<String, Int>?=null
    /**
     * The child item whose storeExamID equals the stored last exam's examId. It is null before the
     * first lookup and is reset to null at the start of each lookup, so a refresh that finds no
     * match clears it.
     */
    var lastExamPoint: ExamPointBean.Item? = null

    /**
     * Turns the saved answer lists into id strings, requests the remaining practice, and opens the
     * topic page with the resumed data and false as the last argument.
     */
    fun continueTopic(item: ExamPointBean.Item, commitExamBean: CommitExamBean) {
        // Comma-prefixed id lists; the leading character is dropped before the request
        var oStr = ""
        var sStr = ""
        if (commitExamBean.otopicList != null && !commitExamBean.otopicList.isEmpty()) {
            for (otopic in commitExamBean.otopicList) {
                oStr += "," + otopic.topicId
            }
        } else {
            // A missing or empty list becomes a lone comma, so substring(1) below still has a
            // character to drop. For example, ids 5 and 7 give ",5,7" and then "5,7", while an
            // empty list gives "," and then an empty string.
            oStr = ","
        }
        if (commitExamBean.stopicList != null && !commitExamBean.stopicList.isEmpty()) {
            for (stopic in commitExamBean.stopicList) {
                sStr += "," + stopic.stopicId
            }
        } else {
            sStr = ","
        }
        DataManager.getInstance().continuePractice(oStr.substring(1), sStr.substring(1))
                .subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                        dismissLoadingDialog()
                        // The response is tied back to the exam point it resumes before it is
                        // handed to the topic page.
                        response.data.mExamPointBeanItem = item
                        ExamPointTopicActivity.newIntent(this@ExamPointListActivity, response.data, false)
                    }
                })
    }

    /**
     * The database read and JSON parse run inside execute, and each branch that touches the UI is
     * posted with runOnUiThread.
     */
    private fun goTopicPage(data: ExamPointBean.Item) {
        execute {
            // Resuming is offered only for the item that matches the stored last exam. Any other
            // item always starts a new practice.
            if (lastExamPoint != null && lastExamPoint!!.storeExamID == data.storeExamID) {
                try {
                    var db: ExamDB = DBHelper.getExamDB(this@ExamPointListActivity, lastExamPoint?.storeExamID)
                    showLog("db.jsonStr = " + db.jsonStr)
                    var commitExamBean: CommitExamBean = JSON.parseObject(db.jsonStr, CommitExamBean::class.java)
                    // Counts the answered topics, those with isAnswer == 1, over both lists. For
                    // example, 3 answered in otopicList and 2 in stopicList give 5 for the dialog
                    // text.
                    var number = 0;
                    if (commitExamBean.otopicList != null && !commitExamBean.otopicList.isEmpty()) {
                        for (topicBean in commitExamBean.otopicList!!) {
                            if (topicBean.isAnswer == 1) {
                                number++
                            }
                        }
                    }
                    if (commitExamBean.stopicList != null && !commitExamBean.stopicList.isEmpty()) {
                        for (topicBean in commitExamBean.stopicList!!) {
                            if (topicBean.isAnswer == 1) {
                                number++
                            }
                        }
                    }
                    lastExamPoint?.storeCostTime = db.costTime
                    showContinueDialog(data, lastExamPoint!!,commitExamBean, number, db.costTime)
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread(Runnable { newTopic(data) })
                }
            } else {
                runOnUiThread(Runnable { newTopic(data) })
            }
        }
    }

    /**
     * completedNum == totalNum means every topic has been done, including the case 0 == 0. In that
     * case a dialog lets the user choose between wrong questions only and random questions;
     * otherwise the practice starts directly with both flags at 0.
     */
    fun newTopic(item: ExamPointBean.Item) {

        if (item.completedNum == item.totalNum) {
            var selectExamPointTypeDialog: SelectExamPointTypeDialog = SelectExamPointTypeDialog.newInstance(item)
            selectExamPointTypeDialog.setOnClick(object : SelectExamPointTypeDialog.OnClick {
                override fun onErrorClick() {
                    // With no wrong answers the choice is refused with a toast, and the dialog
                    // stays open.
                    if(item.otopicWrongNum==0){
                        showToast("没有错题，请选择随机出题")
                    }else{
                        // Wrong-only mode is isWrongModel 1 with isDone 0; random mode below is
                        // isWrongModel 0 with isDone 1.
                        item.isWrongModel = 1
                        item.isDone = 0
                        ExamPointTopicActivity.newIntent(this@ExamPointListActivity, item, true)
                        selectExamPointTypeDialog.dismiss()
                    }
                }

                override fun onRandomClick() {
                    item.isWrongModel = 0
                    item.isDone = 1
                    ExamPointTopicActivity.newIntent(this@ExamPointListActivity, item, true)
                    selectExamPointTypeDialog.dismiss()
                }
            })
            selectExamPointTypeDialog.show(supportFragmentManager, "SelectExamPointTypeDialog")
        } else {
            item.isWrongModel = 0
            item.isDone = 0
            ExamPointTopicActivity.newIntent(this@ExamPointListActivity, item, true)
        }
    }

    /**
     * goTopicPage calls this from inside execute, so building and showing the dialog is posted to
     * the UI thread. The left button discards the saved progress path and calls newTopic; the
     * right button resumes it through continueTopic with the parsed answers.
     */
    private fun showContinueDialog(dataNew: ExamPointBean.Item, dataLast: ExamPointBean.Item, commitExamBean: CommitExamBean, doneNumber: Int, costTime: Int) {
        runOnUiThread(Runnable {
            val continueDialog: CommonConfirmDialog = CommonConfirmDialog.getBuilder()
                    .setTitle("是否完成上次练习？").setInfo("上次练习已做${doneNumber}题，已耗时${DateUtil.sec2HMSString(costTime)}").setNotice("注意: 若选择重做一次，则会清空上次做题内容。")
                    .setLeftButtonText("重做一次").setRightButtonText("继续上次")
                    .setLeftButtonOnClick(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            newTopic(dataNew)
                        }
                    }).setRightButtonOnClick(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            continueTopic(dataLast, commitExamBean)
                        }
                    })
                    .build()
            continueDialog.show(supportFragmentManager, "continueDoTopic")
        })

    }

    override fun getItemLayout(): Int {
        return R.layout.item_exam_point_expandable_layout
    }


    override fun initView() {
        super.initView()
        setTitleText(R.string.str_high_exam_point)
        // The whole chapter list comes from one request, so paging is off and the page argument of
        // requestData is not used.
        setLoadMoreAble(false)
        map = HashMap<String,Int>()
    }

    /**
     * Each bind rebuilds every child row from scratch and then restores the expand state from map.
     */
    override fun onItemConvert(holder: ViewHolder, data: ExamPointBean, position: Int) {
        val title: TextView = holder.getView<TextView>(R.id.tv_title)
        val examPointNumber: TextView = holder.getView<TextView>(R.id.tv_exam_point_number)
        val rightPercent: TextView = holder.getView<TextView>(R.id.tv_right_percent)
        val doneCount: TextView = holder.getView<TextView>(R.id.tv_done_count)
        val llChild: LinearLayout = holder.getView<LinearLayout>(R.id.ll_child)
        val ivExpand: ImageView = holder.getView<ImageView>(R.id.iv_state)
        title.setText(data.chapterName)
        examPointNumber.setText("${getString(R.string.str_high_frequency_examination_site_colon)}${data.num}个")
        rightPercent.setText(MathUtil.percent(data.correctRate) + "%")
        doneCount.setText("做题: ${data.completedNum}/${data.totalNum}")
        // Clearing first keeps recycled holders from piling up child rows from an earlier bind.
        llChild.removeAllViews()
        for (item in data.examPointStatisticsInfoDTOs){
            val child: View = View.inflate(this, R.layout.item_exam_point_expandable_chlid, null)
            val tvChildTitle: TextView = child.findViewById(R.id.tv_title)
            val ratingBarChildLevel: RatingBar = child.findViewById(R.id.rb_frequency)
            val tvChildPercent: TextView = child.findViewById(R.id.tv_right_percent)
            val tvDoChildExercises: TextView = child.findViewById(R.id.tv_done_count)
            val tvIsContinue: TextView = child.findViewById(R.id.btn_continue)
            tvChildTitle.setText(item.examPointName)
            ratingBarChildLevel.setRating(item.frequency.toFloat())
            tvDoChildExercises.setText("做题: ${item.completedNum}/${item.totalNum}")
            tvChildPercent.setText(MathUtil.percent(item.correctRate) + "%")
            child.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if (checkLogin()) {
                        goTopicPage(item)
                    }
                }
            })
            // The child matching lastExamPoint shows the continue marker and marks its chapter
            // expanded in map. That chapter therefore opens on this bind even if the user had
            // collapsed it.
            if (lastExamPoint != null) {
                if (lastExamPoint!!.storeExamID == item.storeExamID) {
                    tvIsContinue.visibility=View.VISIBLE
                    map?.put(data.chapterName,1)
                } else {
                    tvIsContinue.visibility=View.GONE
                }
            }else{
                tvIsContinue.visibility=View.GONE
            }
            llChild.addView(child)
        }
        // Tapping the header flips the child list and records the new state, so the next rebind
        // keeps it.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (llChild.getVisibility() == View.VISIBLE) {
                    llChild.setVisibility(View.GONE)
                    ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
                    map?.put(data.chapterName,0)
                } else {
                    llChild.setVisibility(View.VISIBLE)
                    ivExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
                    map?.put(data.chapterName,1)
                }
            }
        })
        // Restoring from map runs after the child loop so that an entry set by the continue marker
        // takes effect in this same bind.
        val integer = map?.get(data.chapterName)
        if (integer != null) {
            if ( integer== 1) {
                llChild.setVisibility(View.VISIBLE)
                ivExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
            } else {
                llChild.setVisibility(View.GONE)
                ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
            }
        }else{
            llChild.setVisibility(View.GONE)
            ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
        }
    }

    override fun onResume() {
        super.onResume()
        AppMarketUtil.getInstance().showMarketDialog(supportFragmentManager)
    }
    override fun requestData(page: Int) {
        DataManager.getInstance()
                .classifyByChapter(appModel.getSelectExamType().getDictCode(), appModel.getSelectSubject().getDictCode())
                .subscribe(object : DataHelper.OnResultListener<Any?> {
                    override fun onFail(code: Int?, message: String?) {
                        dismissLoadingDialog()
                        overLoad()
                    }

                    override fun onSuccess(response: BaseResponse<Any?>) {
                        dismissLoadingDialog()
                        // The chapters are shown at once without continue markers; the lookup
                        // below fills them in afterwards.
                        setData(response.data as List<ExamPointBean>?)
                        execute {
                            val lastExam = DBHelper.getUserLastExamPoint(this@ExamPointListActivity, appModel.selectExamType.dictCode, appModel.selectSubject.dictCode)
                            lastExamPoint = null
                            showLog(lastExam?.examId.toString())
                            for (item in response.data as List<ExamPointBean>) {
                                for (child in item.examPointStatisticsInfoDTOs) {
                                    // If more than one child matches, the last one found in list
                                    // order wins.
                                    if (child.storeExamID == lastExam?.examId) {
                                        lastExamPoint = child
                                    }
                                }
                            }
                            // Binding the same data again applies the continue marker and expand
                            // state for the lastExamPoint that was just found.
                            runOnUiThread(Runnable { setData(response.data as List<ExamPointBean>?) })
                        }
                    }
                })
    }
}
