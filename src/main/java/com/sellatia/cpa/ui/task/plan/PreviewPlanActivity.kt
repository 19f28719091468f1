/*
 * Shows a preview of a study plan built from a PlanDetailRequestBean passed in the intent, and
 * lets the user confirm it. initView reads the bean back (finishing at once if it is absent),
 * grabs the embedded TaskContentFragment and wires the scroll fade and the confirm button.
 * loadData then calls previewDailyPlan. Success fills the title, the daily hours, the fragment and
 * a highlighted summary sentence, and enables confirm. Failure clears the fragment and disables
 * confirm. Confirming opens ConfirmSetPlanDialog with the same bean, and its callback moves on to
 * PlanDetailActivity and closes this screen.
 */
package com.sellatia.cpa.ui.task.plan

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class PreviewPlanActivity : BaseActivity() {
    companion object {
        /**
         * Starts the activity directly instead of returning the intent; the bean travels as a
         * Serializable extra under the key "requestBean", which initView reads back with that same
         * key.
         */
        fun newIntent(context: Context, requestBean: PlanDetailRequestBean) {
            val intent: Intent = Intent(context, PreviewPlanActivity::class.java)
            intent.putExtra("requestBean", requestBean)
            context.startActivity(intent)
        }
    }

    /**
     * Looked up from the layout in initView; every later use checks it for null first.
     */
    var fragmentContent: TaskContentFragment? = null
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_preview_plan
    }

    override fun initImmersionBar() {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:initImmersionBar")
        MonitorTime.start()
        ImmersionBar.with(this).titleBar(
            findViewById<ConstraintLayout>(
                R.id.cl_top_view
            )
        ).navigationBarColor(R.color.white).statusBarDarkFont(true).init()
        MonitorTime.end("com/sellatia/cpa/ui/task/plan/PreviewPlanActivity", "method:initImmersionBar")
    }

    /**
     * Set once in initView and then read by getPlanDetailData as the request body and by
     * showConfirmDialog as the dialog's argument.
     */
    var requestBean: PlanDetailRequestBean? = null
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:initView")
        MonitorTime.start()
        // The nullable cast turns a missing extra into null instead of an exception, so the check
        // below can close the screen.
        requestBean = intent.getSerializableExtra("requestBean") as PlanDetailRequestBean?
        if (requestBean == null) {
            finish()
        } else {
            fragmentContent =
                supportFragmentManager.findFragmentById(R.id.fragment_task_content) as TaskContentFragment
            initScrollView()
            // Confirm's enabled state is not set here; the load result in getPlanDetailData
            // enables or disables it.
            findViewById<TextView?>(R.id.tv_confirm)!!
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        showConfirmDialog()
                    }
                })
        }
        MonitorTime.end("com/sellatia/cpa/ui/task/plan/PreviewPlanActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:loadData")
        MonitorTime.start()

        //拉取数据
        getPlanDetailData()
        MonitorTime.end("com/sellatia/cpa/ui/task/plan/PreviewPlanActivity", "method:loadData")
    }

    /**
     * Holds the last successful preview response; only setPlanDetailData writes it.
     */
    var mPlanDetailBean: PlanDetailBean? = null
    private fun getPlanDetailData() {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:getPlanDetailData")
        MonitorTime.start()

        // Reads requestBean and fragmentContent, which initView sets, so it relies on initView
        // having run first; confirm becomes usable only after a preview has loaded.
        DataManager.getInstance().previewDailyPlan(requestBean)
            .subscribe(object : DataHelper.OnResultListener<PlanDetailBean> {
                override fun onSuccess(response: BaseResponse<PlanDetailBean>) {
                    setPlanDetailData(response.getData())
                    findViewById<TextView?>(R.id.tv_confirm)!!.setEnabled(true)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    findViewById<TextView?>(R.id.tv_confirm)!!.setEnabled(false)
                    if (fragmentContent != null) {
                        // Passing null clears whatever the fragment showed, so a failed reload
                        // leaves no stale preview on screen.
                        fragmentContent!!.setData(null)
                    }
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/task/plan/PreviewPlanActivity", "method:getPlanDetailData")
    }

    private fun initScrollView() {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:initScrollView")
        MonitorTime.start()
        findViewById<NestedScrollView?>(R.id.scroll_view)!!
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    //顶部背景随滑动渐显，滑动超过100dp后完全不透明
                    if (scrollY > AppUtils.dp2px(this@PreviewPlanActivity, 100f)) {
                        findViewById<View?>(R.id.v_top_bg)!!.setAlpha(1f)
                    } else {
                        // Alpha grows linearly up to 100dp of scroll: if dp2px returns 300 for
                        // 100dp, scrollY 0 gives 0, 150 gives 0.5, and anything past 300 takes the
                        // branch above and stays at 1.
                        val percent = scrollY.toFloat() / AppUtils.dp2px(this@PreviewPlanActivity, 100f)
                        findViewById<View?>(R.id.v_top_bg)!!.setAlpha(percent)
                    }
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/task/plan/PreviewPlanActivity", "method:initScrollView")
    }

    private fun setPlanDetailData(data: PlanDetailBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:setPlanDetailData")
        MonitorTime.start()
        mPlanDetailBean = data
        // For type 1 the plan gets a single section made from stepName and isFinished, replacing
        // the section list of the first task of the first day; this needs dayData and that day's
        // task list to be non-empty. It runs before setTaskDetailData so the fragment sees the
        // section.
        if (data.type == 1) {
            //设置数据
            val section: PlanDetailBean.Section = PlanDetailBean.Section()
            section.sectionContent = data.stepName
            section.isFinished = data.isFinished
            data.dayData.get(0).task.get(0).sectionData = ArrayList()
            data.dayData.get(0).task.get(0).sectionData.add(section)
        }

        //主标题
        if (!StringUtils.isEmpty(data.planName)) {
            findViewById<TextView?>(R.id.tv_plan_name)!!.text = data.planName
        } else if (!StringUtils.isEmpty(data.packageName)) {
            findViewById<TextView?>(R.id.tv_plan_name)!!.text = data.packageName
        }

        //每日学习时长
        findViewById<TextView?>(R.id.tv_day_study_time)!!.text = "每日学习" + data.studyMinutes / 60 + "小时"

        //任务内容
        if (fragmentContent != null) {
            fragmentContent!!.setTaskDetailData(data)
        }
        val context: Context = this
        // Builds the summary sentence so that only the two "课时" figures are orange; each figure
        // gets its own builder and span, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended
        // afterwards from taking the color.
        val span: ForegroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_orange))
        val builder: SpannableStringBuilder = SpannableStringBuilder()
        builder
            .append(
                "系统将按照学习包的顺序依次安排学习内容，《" + data.stepName + "》大约需要学习"
            )
        val builder2: SpannableStringBuilder = SpannableStringBuilder()
        builder2.append(
            "${data.courseDuration}课时"
        )
        builder2.setSpan(span, 0, builder2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(builder2)
        builder.append("，你已学习")
        val span1: ForegroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_orange))
        val builder6: SpannableStringBuilder = SpannableStringBuilder()
        builder6.append("${data.doneCourseDuration}课时")
        builder6.setSpan(span1, 0, builder6.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(builder6)
        builder.append("，近期学习安排如下：")
        findViewById<TextView?>(R.id.tv_course_name_date)!!
            .setText(builder)
        MonitorTime.end("com/sellatia/cpa/ui/task/plan/PreviewPlanActivity", "method:setPlanDetailData")
    }

    private fun showConfirmDialog() {
        LogSaveManager.getInstance().record(Log.INFO, "/PreviewPlanActivity", "method:showConfirmDialog")
        MonitorTime.start()
        // Without a bean no dialog is shown and the tap does nothing.
        if (requestBean != null) {
            val listener: ConfirmSetPlanDialog.OnConfirmListener =
                object : ConfirmSetPlanDialog.OnConfirmListener {
                    // Runs after the dialog reports success: it hides the loading dialog, opens
                    // the plan detail screen and finishes this one, so Back does not return to the
                    // preview.
                    override fun onConfirmListener() {
                        dismissLoadingDialog()
                        intentTo(PlanDetailActivity::class.java)
                        finish()
                    }
                }
            val confirmSetPlanDialog: ConfirmSetPlanDialog =
                ConfirmSetPlanDialog(requestBean!!, listener)
            confirmSetPlanDialog.show(supportFragmentManager, "showConfirmDialog")
        }
        MonitorTime.end("com/sellatia/cpa/ui/task/plan/PreviewPlanActivity", "method:showConfirmDialog")
    }
}
