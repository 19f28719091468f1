/*
 * Shows the user's current daily study plan and lets them change its daily time, change the plan
 * or remove it. loadData starts two independent requests: the plan detail feeds setPlanDetailData,
 * and the WeChat-binding status toggles the reminder notice. The fetched bean is kept in
 * mPlanDetailBean, which the click handlers, showModifyDialog and the date-change subscriber all
 * read, so those paths act only after the detail fetch has succeeded. Header actions branch on VIP
 * status and plan type, and every network failure in the file is reported as a toast.
 */
package com.sellatia.cpa.ui.task.plan

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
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
import com.sellatia.cpa.mvp.bean.task.BindWXMessageBean
import com.sellatia.cpa.mvp.bean.task.PlanChangeTimeBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity
import com.sellatia.cpa.ui.study.PlanListActivity
import com.sellatia.cpa.ui.study.StudyPackageActivity
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.ui.task.plan.dialog.CourseNotCompleteDialog
import com.sellatia.cpa.ui.task.plan.dialog.PackageNotCompleteDialog
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.CommonAlertDialog
import com.sellatia.cpa.util.dialog.CommonConfirmDialog

import org.simple.eventbus.Subscriber

class PlanDetailActivity : BaseActivity() {
    /**
     * Assigned only in setPlanDetailData and null until the detail request succeeds; handlers
     * either check it or force-unwrap it after such a check.
     */
    var mPlanDetailBean: PlanDetailBean? = null
    /**
     * Resolved in initView with a non-null cast, so the layout must host a TaskContentFragment
     * under fragment_task_content or initView throws.
     */
    var fragmentContent: TaskContentFragment? = null



    /**
     * Asks the server whether the daily study time may be changed now. isModify == 1 opens the
     * set-plan dialog; any other value shows an alert with the server's next allowed day. The
     * alert quotes a 15-day interval to VIP users and a 7-day interval to others, and that
     * interval is chosen here rather than taken from the response.
     */
    private fun changePlanTime() {

        DataManager.getInstance().modifyTime.subscribe(object : DataHelper.OnResultListener<PlanChangeTimeBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<PlanChangeTimeBean>) {
                if (response.data.isModify == 1){
                    showModifyDialog()
                }else {
                    val message : String ;
                    if (appModel.isVip) {
                        message = "每15天只能修改一次哦~\n下次修改时间：" + response.data.modifyDay
                    }else {
                        message = "每7天只能修改一次哦~\n下次修改时间：" + response.data.modifyDay
                    }

                    val dialog = CommonAlertDialog.getBuilder()
                        .setInfo(message)
                        .setButtonText("我知道了")
                        .build()
                    dialog.show(supportFragmentManager,"getModifyTime")
                }
            }
        })
    }

    /**
     * Reached only from the confirm button of showRemoveTaskDialog; on success it shows the server
     * message and closes the screen.
     */
    private fun doRemoveTaskPlan() {

        DataManager.getInstance().removeDailyPlan().subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<Void?>) {
                showToast(response.msg)
                finish()
            }
        })
    }

    /**
     * The only caller of setPlanDetailData; on failure the views keep their layout defaults.
     */
    private fun getPlanDetailData() {

        DataManager.getInstance().selectUserDailyPlan().subscribe(object : DataHelper.OnResultListener<PlanDetailBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<PlanDetailBean>) {
                setPlanDetailData(response.data)
            }
        })
    }

    /**
     * Registering the top bar as the title bar lets the library pad it below the status bar; dark
     * status-bar icons suit the light top area.
     */
    override fun initImmersionBar() {

        ImmersionBar.with(this)
            .titleBar(findViewById<ConstraintLayout>(R.id.cl_top_view))
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initView() {

        // Resolved here so that setPlanDetailData can forward data to it; while the field is null,
        // the fragment receives no data and canLearn stays unset.
        fragmentContent = getSupportFragmentManager().findFragmentById(R.id.fragment_task_content) as TaskContentFragment

        initScrollView()
        initGxyNoticeView()
        // Sets the change button from VIP status. setPlanDetailData rewrites the same button's
        // text and handler for package-only data, so whichever of the two runs last decides the
        // button.
        initChangePlanView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_task_plan_detail
    }

    override fun loadData() {
        getPlanDetailData()
        getbindwxgetUuid()
    }

    /**
     * The notice is visible only while isBind == 0 and hidden for any other value; on failure it
     * keeps whatever visibility it already had.
     */
    private fun getbindwxgetUuid() {

        DataManager.getInstance().bindwxgetUuid().subscribe(object : DataHelper.OnResultListener<BindWXMessageBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<BindWXMessageBean>) {
                if (response.data.isBind == 0){
                    findViewById<TextView>(R.id.tv_gxy_notice).visibility = View.VISIBLE
                }else {
                    findViewById<TextView>(R.id.tv_gxy_notice).visibility = View.GONE
                }
            }
        })
    }

    /**
     * The branch is taken once, at view setup. Both handlers do nothing when tapped before plan
     * data has loaded.
     */
    private fun initChangePlanView() {
        if (appModel!!.isVip) {
            findViewById<TextView>(R.id.tv_change_plan).setText("更换任务")
            findViewById<TextView>(R.id.tv_change_plan)
                .setOnClickListener { v: View? ->
                    if (mPlanDetailBean != null) {
                        // A null planId skips the navigation instead of opening a plan screen with
                        // no id.
                        val planId: Int? = mPlanDetailBean!!.planId
                        if (planId != null) {
                            StudyPlanActivity.newIntent(this, planId.toInt(), null, null)
                        }
                    }
                }
        } else {
            findViewById<TextView>(R.id.tv_change_plan).setText("更换计划")
            findViewById<TextView>(R.id.tv_change_plan)
                .setOnClickListener { v: View? ->
                    if (mPlanDetailBean != null) {
                        // Non-VIP users get a two-choice dialog. Changing opens the plan list;
                        // removing first dismisses this dialog and then asks for confirmation.
                        val mChangePlanDialog = ChangePlanDialog(object : ChangePlanDialog.ChangePlanListener {
                            override fun onChangePlan(dialog: ChangePlanDialog) {
                                dialog.dismiss()
                                intentTo(
                                    PlanListActivity::class.java
                                )
                            }

                            override fun onRemovePlan(dialog: ChangePlanDialog) {
                                dialog.dismiss()
                                // Only the left button is given a click handler, and that handler
                                // issues removePlanById; the right button has no action set here.
                                val mChangePlanDialogCommonConfirmDialog =
                                    CommonConfirmDialog.getBuilder()
                                        .setInfo("确定移除计划吗？移除后将不能在学习中继续跟学了")
                                        .setRightButtonText("再考虑下")
                                        .setLeftButtonText("残忍移除")
                                        .setLeftButtonOnClick { v: View? ->
                                            DataManager.getInstance()
                                                .removePlanById(mPlanDetailBean!!.planId)
                                                .subscribe(object :
                                                    DataHelper.OnResultListener<Void?> {
                                                    override fun onFail(
                                                        code: Int?,
                                                        message: String?
                                                    ) {
                                                        showToast(message)
                                                    }

                                                    override fun onSuccess(response: BaseResponse<Void?>) {
                                                        showToast(response.msg)
                                                        // Broadcasts the removed plan id under the tag
                                                        // remove_task_plan before finishing, so subscribers
                                                        // to that tag learn of the removal.
                                                        postEvent(
                                                            mPlanDetailBean!!.planId,
                                                            "remove_task_plan"
                                                        )
                                                        finish()
                                                    }
                                                })
                                        }
                                        .build()
                                mChangePlanDialogCommonConfirmDialog.show(
                                    supportFragmentManager,
                                    "mChangePlanDialogCommonConfirmDialog"
                                )
                            }
                        })
                        mChangePlanDialog.show(
                            supportFragmentManager,
                            "showChangePlanDialog"
                        )
                    }
                }
        }
    }

    /**
     * Builds the notice from three parts with only the middle phrase colored text_orange.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text appended at either edge of
     * the span.
     */
    private fun initGxyNoticeView() {
        val blueSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_orange))
        var builder = SpannableStringBuilder()
        var builder1 = SpannableStringBuilder()
        builder.append("设置“")
        builder1.append("微信提醒")
        builder1.setSpan(blueSpan, 0, builder1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(builder1)
        builder.append("”关小羽每天监督你学习～")

        findViewById<TextView>(R.id.tv_gxy_notice).setText(builder)
        findViewById<TextView>(R.id.tv_gxy_notice).setOnClickListener {
            intentTo(BindWXGZHActivity::class.java)
        }
    }

    private fun initScrollView() {
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // The top background fades in over the first 100dp of scrolling
                if (scrollY > AppUtils.dp2px(this@PlanDetailActivity,100f)){
                    // Past the threshold the alpha is held at 1, so it never goes above fully
                    // opaque.
                    findViewById<View>(R.id.v_top_bg).alpha = 1f
                }else{
                    // Converting the divisor to float keeps the fraction. For example, if dp2px
                    // gives 300 px, scrollY 150 yields alpha 0.5.
                    val alpha = scrollY / AppUtils.dp2px(this@PlanDetailActivity,100f).toFloat()
                    findViewById<View>(R.id.v_top_bg).alpha = alpha
                }
            }

        })
    }

    /**
     * Stores the bean for the other handlers, fills the header and type-specific blocks, forwards
     * the data to the fragment and wires the next-step buttons. A finished plan immediately
     * triggers the completion dialog.
     */
    private fun setPlanDetailData(data: PlanDetailBean) {
        mPlanDetailBean = data
        // Type 1 plans show the step itself as the only section of the first task
        if (data.type == 1){
            val section = PlanDetailBean.Section()
            section.sectionContent = data.stepName
            section.isFinished = data.isFinished
            // Replaces any sections the first task already had. This requires dayData and its
            // first task list to be non-empty, or the index access throws.
            data.dayData[0].task[0].sectionData = arrayListOf()
            data.dayData[0].task[0].sectionData.add(section)
        }

        // A plan name takes precedence over a package name. Only when planName is empty and
        // packageName is present is the change button turned into a remove-task button, overriding
        // initChangePlanView.
        if (!StringUtils.isEmpty(data.planName)) {
            findViewById<TextView>(R.id.tv_plan_name).text = data.planName
            findViewById<TextView>(R.id.tv_plan_name).setOnClickListener { v ->

                StudyPlanActivity.newIntent(this, data.planId, null, null)
            }
        } else if (!StringUtils.isEmpty(data.packageName)) {
            findViewById<TextView>(R.id.tv_plan_name).text = data.packageName
            findViewById<TextView>(R.id.tv_plan_name).setOnClickListener { v ->

                StudyPackageActivity.newIntent(this, data.packageId, null, null)
            }


            findViewById<TextView>(R.id.tv_change_plan).text = "移除任务";
            findViewById<TextView>(R.id.tv_change_plan).setOnClickListener { v ->

                showRemoveTaskDialog();
            }
        }

        // The minutes are divided by 60 for display, so 120 minutes reads as 2 hours.
        findViewById<TextView>(R.id.tv_day_study_time).text = "每日学习" + data.studyMinutes / 60 + "小时"
        findViewById<TextView>(R.id.tv_day_study_time).setOnClickListener { v ->
            changePlanTime();
        }




        if (fragmentContent != null) {
            fragmentContent!!.setTaskDetailData(data);
        }

        if (fragmentContent != null) {

            // canLearn is set to true for every plan once data arrives, with no condition on the
            // plan's state.
            fragmentContent!!.canLearn = true;
        }

        // The other-study row appears only when the progress DTO exists and has a chapter name;
        // the course name goes inside title marks, followed by the chapter name.
        if (data.cusMostUserStudyProgressDTO != null && !StringUtils.isEmpty(data.cusMostUserStudyProgressDTO.chapterName)){
            findViewById<ConstraintLayout>(R.id.cl_other).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_other_study).text = "《" + data.cusMostUserStudyProgressDTO.courseName + "》-" + data.cusMostUserStudyProgressDTO.chapterName

        } else {
            findViewById<ConstraintLayout>(R.id.cl_other).visibility = View.GONE
        }

        // Hidden first so that only type 1 plans show the pager notice. Type 3 shows the
        // net-course block, and every other type hides it.
        findViewById<TextView>(R.id.tv_pager_notice).visibility = View.GONE;
        if (data.type == 3) {
            findViewById<LinearLayout>(R.id.ll_net_course).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_net_course_clock).setOnClickListener {

                // Opens the net-disk course screen with the plan's studyId, packageId and planId.
                NetDiskCourseActivity.newIntent(this, data.studyId, data.packageId, data.planId, null, true)
            }
        }else if (data.type == 1) {

            findViewById<LinearLayout>(R.id.ll_net_course).visibility = View.GONE;

            findViewById<TextView>(R.id.tv_pager_notice).visibility = View.VISIBLE;
        } else {

            findViewById<LinearLayout>(R.id.ll_net_course).visibility = View.GONE;
        }

        // Both next-step buttons run the same completion check, so the finished-or-not rule lives
        // in showCompleteDialog.
        findViewById<TextView>(R.id.tv_next_step).setOnClickListener {

            showCompleteDialog(data);
        };

        findViewById<TextView>(R.id.tv_net_course_next_step).setOnClickListener {

            showCompleteDialog(data);
        };

        // An already finished plan opens the completion dialog as soon as the data loads, without
        // waiting for a tap.
        if (data.isFinished == 1) {
            showCompleteDialog(data);
        }


    }

    /**
     * Unfinished plans only get a toast. Finished plans get the package dialog when nextSectionDTO
     * is null, or when its isFinished and isEnd are both nonzero; otherwise they get the course
     * dialog. For example, isFinished 1 with isEnd 0 leads to the course dialog. The request bean
     * is passed only to the course dialog.
     */
    private fun showCompleteDialog(data: PlanDetailBean) {
        if (data.isFinished == 1) {
            val bean = PlanDetailRequestBean()
            bean.packageId = data.packageId
            bean.planId = data.planId
            bean.packageName = data.packageName
            bean.planName = data.planName
            if ((data.nextSectionDTO == null || data.nextSectionDTO.isFinished != 0) && (data.nextSectionDTO == null || data.nextSectionDTO.isEnd != 0)) {
                val packageNotCompleteDialog = PackageNotCompleteDialog(data);
                packageNotCompleteDialog.show(supportFragmentManager,"showPackageNotCompleteDialog1");
            } else {
                val courseNotCompleteDialog2 = CourseNotCompleteDialog(bean,data)
                courseNotCompleteDialog2.show(supportFragmentManager,"showCourseNotCompleteDialog");
            }
        } else {
            showToast("本次安排的内容还未学习完成，学完后才能进入下一内容学习");
        }
    }

    /**
     * Only the right button is given a click handler, which calls doRemoveTaskPlan; the left
     * button has no action set here.
     */
    private fun showRemoveTaskDialog() {
        val getHasUncompletedBuyRecordDialog = CommonConfirmDialog.getBuilder()
            .setInfo("确认移除任务吗？")
            .setLeftButtonText("暂不移除")
            .setRightButtonColor(R.color.text_red)
            .setRightButtonText("确认移除")
            .setLeftButtonColor(R.color.text_black)
            .setRightButtonOnClick { v -> doRemoveTaskPlan() }
            .build()
        getHasUncompletedBuyRecordDialog.show(
            supportFragmentManager,
            "showRemoveTaskDialog"
        )
    }

    /**
     * Receives events posted under change_task_plan_date. The next-step button is shown only when
     * the event's day equals the day of the last dayData entry, and hidden otherwise. For days 1,
     * 2 and 3, an event for day 3 shows it and day 2 hides it. Type 3 plans are never touched, and
     * the lookup requires a non-empty dayData list.
     */
    @Subscriber(tag = "change_task_plan_date")
    fun changeTaskPlanDate(event: PlanDetailBean.DayData) {
        if (mPlanDetailBean != null) {
            if (event.day == mPlanDetailBean!!.dayData[mPlanDetailBean!!.dayData.size - 1].day) {
                if (mPlanDetailBean== null || mPlanDetailBean!!.type != 3) {
                    var tv_next_step = findViewById<TextView>(R.id.tv_next_step)
                    if (tv_next_step != null) {
                        tv_next_step.visibility = View.VISIBLE
                    }
                }
            } else {
                if (mPlanDetailBean== null || mPlanDetailBean!!.type != 3) {
                    var tv_next_step = findViewById<TextView>(R.id.tv_next_step)
                    if (tv_next_step != null) {
                        tv_next_step.visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * Copies the plan's package and plan ids and names into a request bean, using null for each
     * when no plan is loaded. If newInstance returns null, show is skipped.
     */
    fun showModifyDialog(){
        val data3 = PlanDetailRequestBean()
        data3.packageId = if (mPlanDetailBean != null) mPlanDetailBean!!.packageId else null
        data3.planId = if (mPlanDetailBean != null)mPlanDetailBean!!.planId else null
        data3.packageName = if (mPlanDetailBean != null)mPlanDetailBean!!.packageName  else null
        data3.planName = if (mPlanDetailBean != null)mPlanDetailBean!!.planName  else null
        SetPlanDialog.newInstance(data3)?.show(supportFragmentManager,"changeSetPlanDialog")
    }
}
