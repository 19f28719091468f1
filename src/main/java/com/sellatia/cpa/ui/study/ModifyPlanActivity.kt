/*
 * Drives a two-step plan form: the user toggles exam subjects in a two-column grid, confirms them,
 * then picks one study-purpose tag, and the final button sends everything to
 * DataManager.customizePlan. initView builds both lists and then starts the tag request, so both
 * lists and adapters exist before the tag callback refills them. Selection state is kept in
 * selectSubject and selectTag and shared by the click handlers, the subject item binding and the
 * submit call. Confirming step one hides the subject panel and reveals the tag panel, and choosing
 * a tag reveals the submit button. Each property access and method logs an INFO record through
 * LogSaveManager and starts a MonitorTime measurement.
 */
package com.sellatia.cpa.ui.study

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.UserTagsBean
import com.sellatia.cpa.mvp.bean.study.HomeStudyBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugGridLayoutManager
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.ArrayList

class ModifyPlanActivity : BaseActivity() {
    /**
     * Subjects the user has toggled on, in the order they were clicked. Membership is tested with
     * contains and remove, so it depends on ExamTypeBean.Subject equality. This order is also the
     * order of the summary text built in onCommit1.
     */
    var selectSubject: MutableList<ExamTypeBean.Subject>? = null
    set(value) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:setSelectSubject")
        MonitorTime.start()
        field = value
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:setSelectSubject")
    }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getSelectSubject")
            MonitorTime.start()
            return field
        }
    /**
     * Adapter for the subject grid. It is built over listSubject, and its item binding reads
     * selectSubject, so each toggle calls notifyDataSetChanged on it to repaint every selected
     * background.
     */
    var adapterSubject: EmptyAdapter<ExamTypeBean.Subject>? = null
    set(value) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:setAdapterSubject")
        MonitorTime.start()
        field = value
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:setAdapterSubject")
    }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getAdapterSubject")
            MonitorTime.start()
            return field
        }
    /**
     * Adapter for the study-purpose list. getStudyTagData refreshes it after refilling listTags.
     */
    var adapterTags: EmptyAdapter<UserTagsBean.Tags>? = null
    set(value) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:setAdapterTags")
        MonitorTime.start()
        field = value
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:setAdapterTags")
    }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getAdapterTags")
            MonitorTime.start()
            return field
        }
    /**
     * List object handed to adapterTags. getStudyTagData clears and refills this same object
     * rather than assigning a new list to the property.
     */
    var listTags: MutableList<UserTagsBean.Tags>? = null
    set(value) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:setListTags")
        MonitorTime.start()
        field = value
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:setListTags")
    }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getListTags")
            MonitorTime.start()
            return field
        }
    /**
     * All subjects offered in the grid, copied once from the children of the selected exam type in
     * initSubjectRV.
     */
    var listSubject: MutableList<ExamTypeBean.Subject>? = null
    set(value) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:setListSubject")
        MonitorTime.start()
        field = value
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:setListSubject")
    }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getListSubject")
            MonitorTime.start()
            return field
        }
    /**
     * The single chosen study purpose. A later click replaces it, and its id is what commitPlan
     * sends.
     */
    var selectTag: UserTagsBean.Tags? = null
    set(value) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:setSelectTag")
        MonitorTime.start()
        field = value
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:setSelectTag")
    }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getSelectTag")
            MonitorTime.start()
            return field
        }

    /**
     * showAnim only moves or fades subject items while this is true. Nothing in this class sets
     * it.
     */
    var showAnim1 = false
    set(value) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:setShowAnim1")
        MonitorTime.start()
        field = value
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:setShowAnim1")
    }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getShowAnim1")
            MonitorTime.start()
            return field
        }

    /**
     * Sets the title and builds the subject grid and the tag list before getStudyTagData is
     * called. If the request ran first, the ?. calls in its callback would find null fields and
     * drop the result.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:initView")
        MonitorTime.start()
        // Same string as the page title set here.
        setTitleText("定制计划")
        initSubjectRV()
        initStudyTagRV()
        findViewById<UserAvatarView>(R.id.uav_left_1).setUserLogoRes(R.mipmap.ic_gxy)
        findViewById<UserAvatarView>(R.id.uav_left_2).setUserLogoRes(R.mipmap.ic_gxy)
        findViewById<TextView>(R.id.tv_commit_1).setOnClickListener {
            onCommit1()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            commitPlan()
        }
        // Asynchronous fetch. The tag list stays empty until onSuccess fills it.
        getStudyTagData()
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:loadData")
        MonitorTime.start()
        
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:loadData")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_modify_plan
    }

    /**
     * 初始化学习目的列表
     */
    private fun initStudyTagRV() {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:initStudyTagRV")
        MonitorTime.start()
        // A fresh list is needed before the adapter is created, because the adapter is constructed
        // with this reference.
        listTags = ArrayList<UserTagsBean.Tags>()

        adapterTags =
                object : EmptyAdapter<UserTagsBean.Tags>(this, R.layout.item_modify_plan_study_tag, listTags) {
                    override fun convert(
                        holder: ViewHolder,
                        data: UserTagsBean.Tags,
                        position: Int
                    ) {
                        val tvTag = holder.getView<TextView>(R.id.tv_tag)
                        val flRoot = holder.getView<FrameLayout>(R.id.fl_root)
                        tvTag.text = data.content
                        // A click on the tag text, not on the whole row, selects the tag.
                        tvTag.setOnClickListener {
                            onTagItemClick(data)
                        }
                    }
                }
        findViewById<RecyclerView>(R.id.rv_tags).layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_tags).adapter = adapterTags
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:initStudyTagRV")
    }

    /**
     * 初始化科目列表
     */
    private fun initSubjectRV() {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:initSubjectRV")
        MonitorTime.start()
        listSubject = ArrayList()
        // Starts empty, so no subject is highlighted and tv_commit_1 is never enabled by
        // onSubjectItemClick until at least one subject is added.
        selectSubject = ArrayList()

        // Copies the children of the current exam type into the list the adapter will show.
        listSubject?.addAll(appModel.getSelectExamType().children)

        adapterSubject =
                object : EmptyAdapter<ExamTypeBean.Subject>(this, R.layout.item_modify_plan_subject, listSubject) {
                    override fun convert(
                        holder: ViewHolder,
                        data: ExamTypeBean.Subject,
                        position: Int
                    ) {
                        val tvSubject = holder.getView<TextView>(R.id.tv_subject)
                        val flRoot = holder.getView<FrameLayout>(R.id.fl_root)
                        tvSubject.text = data.dictCodeDescription
                        // Selected state is recomputed on every bind from selectSubject, so
                        // recycled rows never keep a stale background.
                        if (null != selectSubject && selectSubject!!.contains(data)) {
                            tvSubject.setBackgroundResource(R.drawable.shape_modify_plan_subject_selected)
                        } else {
                            tvSubject.setBackgroundResource(R.drawable.shape_modify_plan_subject_not_select)
                        }
                        tvSubject.setOnClickListener {
                            onSubjectItemClick(data)
                        }
                        // Runs on every bind. It has an effect only when showAnim1 is true.
                        showAnim(flRoot, data, tvSubject)
                    }
                }
        // Two columns, so for example five subjects fill three rows.
        findViewById<RecyclerView>(R.id.rv_subject).layoutManager = RecyclerViewNoBugGridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_subject).adapter = adapterSubject
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:initSubjectRV")
    }

    /**
     * item选择
     */
    fun onSubjectItemClick(data: ExamTypeBean.Subject) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:onSubjectItemClick")
        MonitorTime.start()
        if (null != selectSubject && selectSubject!!.contains(data)) {
            selectSubject?.remove(data)
        } else {
            selectSubject?.add(data)
        }
        findViewById<TextView>(R.id.tv_commit_1).isEnabled = !(null == selectSubject || selectSubject!!.isEmpty())
        adapterSubject?.notifyDataSetChanged()
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:onSubjectItemClick")
    }

    /**
     * 点击学习目的
     */
    fun onTagItemClick(data: UserTagsBean.Tags) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:onTagItemClick")
        MonitorTime.start()
        selectTag = data
        findViewById<TextView>(R.id.tv_right_2).text = data.content
        findViewById<LinearLayout>(R.id.ll_right_2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_2).visibility = View.GONE
        findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:onTagItemClick")
    }

    /**
     * 动画
     */
    fun showAnim(fl_root: FrameLayout, data: ExamTypeBean.Subject, view: View) {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:showAnim")
        MonitorTime.start()
        if (showAnim1) {
            if (null != selectSubject && selectSubject!!.contains(data)) {

                view.translationY = findViewById<TextView>(R.id.tv_right_1).y
                view.translationX = findViewById<TextView>(R.id.tv_right_1).x
                view.alpha = 1f

            } else {
                view.alpha = 0f
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:showAnim")
    }

    /**
     * 确认1
     */
    private fun onCommit1() {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:onCommit1")
        MonitorTime.start()
        if (null == selectSubject || selectSubject!!.isEmpty()) {
            MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:onCommit1")
            return
        }
        adapterSubject?.notifyDataSetChanged()
        var temp = ""
        for (`object` in selectSubject!!) {
            // Each subject is wrapped with spaces and book-title marks. For subjects A then B, the
            // result is " 《A》  《B》 ", with two spaces between them.
            temp += " 《" + `object`.dictCodeDescription + "》 "
        }
        findViewById<TextView>(R.id.tv_right_1).text = temp
        findViewById<LinearLayout>(R.id.ll_right_1).visibility = View.VISIBLE
        // Swaps the subject picker for its summary and opens step two, showing the left-hand
        // prompt and the tag panel.
        findViewById<LinearLayout>(R.id.ll_1).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_left_2).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_2).visibility = View.VISIBLE
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:onCommit1")
    }

    /**
     * 确定
     */
    private fun commitPlan() {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:commitPlan")
        MonitorTime.start()
        DataManager.getInstance().customizePlan(appModel.selectExamType.dictCode, selectSubject, selectTag?.id)
                .subscribe(object : DataHelper.OnResultListener<HomeStudyBean> {
                    override fun onSuccess(response: BaseResponse<HomeStudyBean>) {
                        // On success, opens RecommendPlanActivity with the returned HomeStudyBean
                        // and closes this screen, so back navigation skips the form.
                        RecommendPlanActivity.newIntent(this@ModifyPlanActivity, response.data)
                        finish()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        // On failure, the form stays as it is, so the user can tap submit again.
                        showToast(message)

                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:commitPlan")
    }

    /**
     * 获取学习目的
     */
    private fun getStudyTagData() {
        LogSaveManager.getInstance().record(Log.INFO, "/ModifyPlanActivity", "method:getStudyTagData")
        MonitorTime.start()
        DataManager.getInstance().getUserTags("2").subscribe(object : DataHelper.OnResultListener<List<UserTagsBean>> {
            override fun onSuccess(response: BaseResponse<List<UserTagsBean>>) {
                listTags?.clear()
                // Only the first UserTagsBean's tags are used. Any further entries in the response
                // are ignored, and an empty or null response leaves the list cleared.
                if (!response.data.isNullOrEmpty()) {
                    listTags?.addAll(response.data[0].tags)
                }
                // Called in both branches so a cleared list is also redrawn.
                adapterTags?.notifyDataSetChanged()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)

            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/study/ModifyPlanActivity", "method:getStudyTagData")
    }
}
