/*
 * Shows the detail screen of one study plan and lets the user join it, leave it or open its study
 * packages. initView reads the plan id from the intent, wires the buttons and creates the stage
 * adapter. loadData fetches the detail, and setPlanDetail stores it in mStudyPlanDetailBean and
 * refills listData, whose rows are bound by the adapter's convert. The stored detail is shared by
 * isStepLock, the step click handler and addPlan, so those only give results after the first
 * successful load. Joining goes addPlan, then an optional switch confirmation, then doAddPlan,
 * then a reload. The tab bar and the scroll view drive each other in both directions.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.dp
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.StudyPlanDetailBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.ImageUtils
import com.sellatia.cpa.util.MathUtil
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.AddPlanSuccessDialog
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.widget.CornersFrameLayout
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.ui.task.plan.ChangePlanDialog
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.sellatia.video.PlayVideoView
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 *desc   : 计划详情
 */
class StudyPlanActivity : BaseActivity() {
    /**
     * Bound to rv_stage in initRvView and reused for every reload through notifyDataSetChanged.
     */
    var adapter: EmptyAdapter<StudyPlanDetailBean.Stage>? = null
    /**
     * The same list instance is handed to the adapter, so setPlanDetail clears and refills it in
     * place rather than replacing it.
     */
    var listData: MutableList<StudyPlanDetailBean.Stage>? = null
    /**
     * Null until the first successful response; isStepLock dereferences it with !!, so step rows
     * must only be bound after setPlanDetail has stored it.
     */
    var mStudyPlanDetailBean: StudyPlanDetailBean? = null
    /**
     * Filled from the intent with a default of 0, which initView treats as "no plan" and finishes
     * the screen.
     */
    var planId: Int? = null
    var seniorsName: String? = null
    /**
     * Running step counter shared across all stages: setPlanDetail resets it to 0, and convert
     * adds one per step row. If the first stage has 3 steps and the second has 2, the rows are
     * numbered 01 to 03 and then 04 to 05.
     */
    var stepNumber = 0
    /**
     * Stays -1 when the extra is absent, which happens when newIntent is called with a null
     * seniorsId.
     */
    var seniorsId = -1

    override fun layoutId(): Int {
        return R.layout.activity_study_plan
    }

    override fun initView() {
        setTitleText("学习规划")
        // getIntExtra never returns null, so after this line the check below only rejects the
        // default 0.
        planId = intent.getIntExtra("planId", 0)
        seniorsId = intent.getIntExtra("seniorsId", -1)
        seniorsName = intent.getStringExtra("seniorsName")
        if (planId != null && planId != 0) {
            initRvView()
            // Records the tap for analytics before running the join flow.
            findViewById<TextView>(R.id.tv_add_learn).setOnClickListener {
                SellaTiaCollect.addPlan2study(this, mStudyPlanDetailBean?.name, planId)
                addPlan()
            }
            // Opens a two-way dialog: one choice goes to PlanListActivity, the other asks for a
            // second confirmation before removing the plan.
            findViewById<TextView>(R.id.tv_remove).setOnClickListener {
                planId?.let {
                    val mChangePlanDialog = ChangePlanDialog(object : ChangePlanDialog.ChangePlanListener {
                        override fun onChangePlan(dialog: ChangePlanDialog) {
                            dialog.dismiss()
                            intentTo(PlanListActivity::class.java)
                        }

                        override fun onRemovePlan(dialog: ChangePlanDialog) {
                            dialog.dismiss()
                            // Only the left button has a handler here, so only "残忍移除" sends the
                            // removal request, and the right button just closes the dialog.
                            val mChangePlanDialog = CommonConfirmDialog.getBuilder()
                                    .setInfo("确定移除计划吗？移除后将不能在学习中继续跟学了")
                                    .setRightButtonText("再考虑下")
                                    .setLeftButtonText("残忍移除")
                                    .setLeftButtonOnClick {
                                        // planId is non-null here because this runs inside the
                                        // enclosing planId?.let.
                                        DataManager.getInstance().removePlanById(planId!!)
                                                .subscribe(object : DataHelper.OnResultListener<String?> {
                                                    override fun onSuccess(response: BaseResponse<String?>) {
                                                        showToast(response.msg)
                                                        // Refetches the detail so that the bottom area
                                                        // switches back to the not-joined layout.
                                                        loadData()
                                                    }

                                                    override fun onFail(code: Int?, message: String?) {
                                                        showToast(message)
                                                    }
                                                })
                                    }
                                    .build()
                            mChangePlanDialog.show(supportFragmentManager, "mChangePlanDialog" + CommonConfirmDialog::class.java.simpleName)
                        }
                    })
                    mChangePlanDialog.show(supportFragmentManager, "showChangeStudyPlanDialog")
                }
            }
            findViewById<TextView>(R.id.tv_go_qun).setOnClickListener {
                goWeiXinQun()
            }
            // The group entry row is shown or hidden according to the appModel flag, independent
            // of the plan data.
            if (appModel.isShowGoWXAddQun) {
                findViewById<View>(R.id.view_weixin).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.view_weixin).visibility = View.GONE
            }
            // Runs only for a valid planId, after the buttons are wired.
            initScrollView()
        } else {
            // 计划id无效，直接销毁页面
            finish()
        }
    }

    /**
     * 初始化顶部tab，并与滚动位置联动
     */
    private fun initScrollView() {
        //添加Tab选项
        val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
        // Tab index 0 maps to the top of the scroll view and index 1 to the stage list; both
        // onTabSelect and the scroll listener rely on this order.
        mTabEntities.add(TabEntity("规划说明"))
        mTabEntities.add(TabEntity("学习内容"))
        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(mTabEntities)
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                //设置导航栏颜色渐变
                if (scrollY < dp(100)) {
                    // Fades the tab bar in over the first 100 dp of scroll. If dp(100) is 300 px,
                    // then scrollY 150 gives alpha 0.5 and scrollY 300 or more gives 1.
                    findViewById<CommonTabLayout>(R.id.tab_layout).alpha = (scrollY.toFloat() / dp(100))
                } else {
                    findViewById<CommonTabLayout>(R.id.tab_layout).alpha = 1f
                }
                // At alpha 0 the bar is made INVISIBLE so that the fully transparent tabs take no
                // taps.
                if (findViewById<CommonTabLayout>(R.id.tab_layout).alpha == 0f) {
                    findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.INVISIBLE
                } else {
                    findViewById<CommonTabLayout>(R.id.tab_layout).visibility = View.VISIBLE
                }
                //设置当前处于导航栏哪一页
                if (scrollY.toFloat() <= findViewById<RecyclerView>(R.id.rv_stage).y - dp(20)) {
                    findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = 0
                } else {
                    findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = 1
                }
            })
        findViewById<CommonTabLayout>(R.id.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    //回到顶部
                    findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, 0)
                } else if (position == 1) {
                    // Scrolls so that the top of the stage list sits 15 dp below the top of the
                    // viewport, which is inside the 20 dp band that the scroll listener maps to
                    // tab 1.
                    findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, (findViewById<RecyclerView>(R.id.rv_stage).y).toInt() - dp(15))
                }
            }

            // Reselecting a tab does nothing.
            override fun onTabReselect(position: Int) {}
        })
    }

    /**
     * 刷新页面
     */
    override fun loadData() {
        // Refetches the plan; it is also called after a successful removal.
        if (planId != null) {
            getPlanById(planId!!)
        }
    }

    /**
     * 根据id获取数据
     */
    fun getPlanById(planId: Int) {
        // Both callbacks dismiss the loading dialog, so a dialog shown by doAddPlan is closed
        // whichever way the request ends.
        DataManager.getInstance().selectPlanDetailById(planId).subscribe(object : DataHelper.OnResultListener<StudyPlanDetailBean> {
            override fun onSuccess(response: BaseResponse<StudyPlanDetailBean>) {
                setPlanDetail(response.data!!)
                dismissLoadingDialog()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
    }

    /**
     * 展示stage信息
     */
    private fun initRvView() {
        // Must be created before the adapter below, which keeps a reference to this list.
        listData = ArrayList()
        adapter = object : EmptyAdapter<StudyPlanDetailBean.Stage>(this, R.layout.item_study_stage, listData) {
            protected override fun convert(holder: ViewHolder, item: StudyPlanDetailBean.Stage, position: Int) {
                val tvTitle = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
                val tvStudyTime = holder.getView<TextView>(R.id.tv_study_time)
                val tvDes = holder.getView<TextView>(R.id.tv_stage_des)
                val clStep = holder.getView<LinearLayout>(R.id.ll_stage)
                val ivStageDes = holder.getView<ImageView>(R.id.iv_stage_des)
                val clIv = holder.getView<View>(R.id.cl_img)
                // The heading combines StringUtils.number2CN of position + 1, the separator "、"
                // and the stage name, so the stage at position 0 gets the numeral for 1.
                tvTitle.text = StringUtils.number2CN(position + 1) + "、" + item.name
                tvStudyTime.text = item.duration.toString() + "小时"
                // The stage image area is shown only when an image URL exists, and the image is
                // loaded with Glide.
                if (!StringUtils.isEmpty(item.descriptionImg)) {
                    clIv.visibility = View.VISIBLE
                    Glide.with(this@StudyPlanActivity).load(item.descriptionImg)
                            .into(ivStageDes)
                } else {
                    clIv.visibility = View.GONE
                }
                if (StringUtils.isEmpty(item.descriptionText)) {
                    tvDes.visibility = View.GONE
                } else {
                    tvDes.visibility = View.VISIBLE
                    tvDes.text = item.descriptionText
                }
                // Recycled holders still hold the step rows of the stage they showed before, so
                // they are cleared before the steps are added again.
                clStep.removeAllViews()
                val steps = item.steps
                if (steps != null && steps.isNotEmpty()) {
                    var i = 0
                    for (step in steps) {
                        // 增加各个具体的内容框
                        val stepView = View.inflate(this@StudyPlanActivity, R.layout.item_study_stage_step, null)
                        val tvName = stepView.findViewById<TextView>(R.id.tv_step_name)
                        val tvDes = stepView.findViewById<TextView>(R.id.tv_step_des)
                        val ivLock = stepView.findViewById<ImageView>(R.id.iv_lock)
                        val v1 = stepView.findViewById<View>(R.id.v_1)
                        val v2 = stepView.findViewById<View>(R.id.v_2)
                        val ivIcon = stepView.findViewById<ImageView>(R.id.iv_icon)
                        val tvLearning = stepView.findViewById<TextView>(R.id.tv_learning)
                        val tvPrice = stepView.findViewById<TextView>(R.id.tv_price)
                        val clPrice = stepView.findViewById<View>(R.id.cl_price)
                        // Hidden by default; only status 1 shows the "learning" label, and every
                        // other status leaves it hidden.
                        tvLearning.visibility = View.GONE
                        when (step.status) {
                            1 -> tvLearning.visibility = View.VISIBLE
                            2 -> tvLearning.visibility = View.GONE
                            3 -> tvLearning.visibility = View.GONE
                        }
                        // The price badge needs all three: a price greater than zero, an unlocked
                        // step and a user who is not VIP.
                        if (MathUtil.isMoreThanZero(step.price)) {
                            if (!isStepLock(step) && !appModel.isVip) {
                                clPrice.visibility = View.VISIBLE
                                tvPrice.text = "" + step.price
                            } else {
                                clPrice.visibility = View.GONE
                            }
                        } else {
                            clPrice.visibility = View.GONE
                        }
                        // The connector line above a row is hidden on the first step, and the line
                        // below is hidden on the last. With 3 steps: row 1 hides v1, row 3 hides
                        // v2, and row 2 shows both. A single step hides both.
                        if (i == 0) {
                            v1.visibility = View.GONE
                        } else {
                            v1.visibility = View.VISIBLE
                        }
                        i++
                        if (i == steps.size) {
                            v2.visibility = View.GONE
                        } else {
                            v2.visibility = View.VISIBLE
                        }
                        stepNumber++
                        val unLockName = if (stepNumber < 10) "0$stepNumber.${step.name}" else "$stepNumber.${step.name}"
                        tvName.text = unLockName
                        if (StringUtils.isEmpty(step.description)) {
                            tvDes.visibility = View.GONE
                        } else {
                            tvDes.visibility = View.VISIBLE
                            tvDes.text = step.description
                        }
                        // Uses the same lock rule as the click handler, so the lock icon matches
                        // what a tap will allow.
                        if (isStepLock(step)) {
                            ivLock.visibility = View.VISIBLE
                        } else {
                            ivLock.visibility = View.GONE
                        }
                        // Each row captures its own step, and taps are routed through
                        // onStudyPackageClick.
                        stepView.setOnClickListener { onStudyPackageClick(step) }
                        clStep.addView(stepView)
                    }
                }
            }
        }
        val mStageRv = findViewById<RecyclerView>(R.id.rv_stage)
        mStageRv.adapter = adapter
        // The list scrolls vertically in normal order.
        mStageRv.layoutManager = RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * 判断step是否处于锁定状态（没有开始时间或还没到开始时间）
     */
    fun isStepLock(item: StudyPlanDetailBean.Step): Boolean {
        // A step counts as locked when it has no start time, a start time of 0, or a start time
        // not earlier than the server's nowTime from the response. With beginTime 1000, nowTime
        // 1000 gives locked and nowTime 1001 gives unlocked.
        return item.beginTime == null || item.beginTime == 0L || item.beginTime >= mStudyPlanDetailBean!!.nowTime
    }

    /**
     * 点击学习包访问详细学习包详情
     */
    protected fun onStudyPackageClick(item: StudyPlanDetailBean.Step) {
        // Taps before the first load are ignored.
        mStudyPlanDetailBean ?: return
        // A joined plan with an unlocked step opens the package if it has a non-zero packageId,
        // and otherwise shows the "in preparation" message. A locked step shows the "not study
        // time" message, and a plan that is not joined shows the join hint.
        if (mStudyPlanDetailBean!!.isJoin) {
            //计划已经加过，直接进出对应的学习包
            //判断对应的学习包有没有开始过，没有开始的不能学习，判断的标准是看有没有packageId
            if (!isStepLock(item)) {
                if (item.packageId != null && item.packageId != 0){
                    goPackagePage(item)
                } else {
                    showToast(R.string.str_learn_info_preparation)
                }
            } else {
                showToast(getString(R.string.str_not_study_time))
            }
        } else {
            //计划没有加过，需要加过计划才能学习
            showToast("加入学习后才能学习对应内容哦~")
        }
    }

    fun goPackagePage(item: StudyPlanDetailBean.Step) {
        // Sends the package id, plan id and step id to addOrRemovePackage. Both callbacks record
        // the view and open StudyPackageActivity, so the package opens even when this request
        // fails, with the failure message shown as a toast.
        DataManager.getInstance().addOrRemovePackage(item.packageId, planId, item.id, 0, appModel.userInfo?.avatar)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    override fun onSuccess(response: BaseResponse<Void?>) {
                        SellaTiaCollect.studyPackView(this@StudyPlanActivity, item.packageName, item.packageId, mStudyPlanDetailBean?.name, planId, "学霸计划", null, null)
                        StudyPackageActivity.newIntent(this@StudyPlanActivity, item.packageId!!, planId, item.id)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        SellaTiaCollect.studyPackView(this@StudyPlanActivity, item.packageName, item.packageId, mStudyPlanDetailBean?.name, planId, "学霸计划", null, null)
                        StudyPackageActivity.newIntent(this@StudyPlanActivity, item.packageId!!, planId, item.id)
                    }
                })

    }

    /**
     * 设置计划详情
     */
    private fun setPlanDetail(data: StudyPlanDetailBean) {
        //先存储数据
        mStudyPlanDetailBean = data
        //刷新视频
        if (StringUtils.isEmpty(data.audioUrl) && StringUtils.isEmpty(data.videoUrl)) {
            // The player card is hidden only when both the audio URL and the video URL are empty;
            // otherwise both URLs are passed to the player.
            findViewById<CornersFrameLayout>(R.id.cfl_video).visibility = View.GONE
        } else {
            findViewById<CornersFrameLayout>(R.id.cfl_video).visibility = View.VISIBLE
            findViewById<PlayVideoView>(R.id.video_view).setVideoAndAudioUrl(data.videoUrl, data.audioUrl)
        }

        //刷新文字描述
        if (!StringUtils.isEmpty(data.descriptionText)) {
            // The description view is only made visible here and is never hidden in this method.
            findViewById<TextView>(R.id.tv_des).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_des).text = data.descriptionText
        }

        //清空列表
        listData?.clear()
        // Reset before the rebind so that step numbering starts again at 01 on every load.
        stepNumber = 0
        val stages = data.stages
        if (stages != null && stages.isNotEmpty()) {
            listData?.addAll(stages)
        }
        // Rebinds every stage, which inflates all step rows again.
        adapter?.notifyDataSetChanged()
        // The description image is scaled to the view's width by ImageUtils.
        if (!StringUtils.isEmpty(data.descriptionImg)) {
            findViewById<CornersFrameLayout>(R.id.cfl_iv_des).visibility = View.VISIBLE
            ImageUtils.loadUrlImageScaleWidth(this, data.descriptionImg, findViewById<ImageView>(R.id.iv_des))
        }
        //判断底部如何显示
        if (data.isJoin) {
            // When the plan is joined, VIP users get no remove button, and the join bar is hidden
            // for all users.
            if (!appModel.isVip) {
                findViewById<TextView>(R.id.tv_remove).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_bottom_learn).visibility = View.GONE
            //延时切换一下tab
            if (findViewById<NestedScrollView>(R.id.scroll_view).scrollY == 0) {
                // Only when the user has not scrolled yet: it waits 500 ms, reads rv_stage.y,
                // scrolls to the stage list over 500 ms and marks tab 1 as current.
                findViewById<NestedScrollView>(R.id.scroll_view).postDelayed(object : Runnable {
                    override fun run() {
                        findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(0, (findViewById<RecyclerView>(R.id.rv_stage).y).toInt() - this@StudyPlanActivity.dp(15), 500)
                        findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = 1
                    }
                }, 500)
            }
        } else {
            // When the plan is not joined, the join bar is shown and the remove button is hidden.
            findViewById<TextView>(R.id.tv_remove).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_bottom_learn).visibility = View.VISIBLE
        }
        //进一步判断是否有推荐人
        if (!StringUtils.isEmpty(data.seniorName)) {
            // The senior card appears only when seniorName is set, and tapping it opens that
            // senior's detail by seniorId.
            findViewById<ConstraintLayout>(R.id.cl_seniors).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_seniors_name).text = data.seniorName
            findViewById<UserAvatarView>(R.id.iv_seniors).setUserLogoUrl(data.avatar)
            findViewById<ConstraintLayout>(R.id.cl_seniors).setOnClickListener { SeniorsDetailActivity.newIntent(this@StudyPlanActivity, data.seniorId) }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_seniors).visibility = View.GONE
        }
    }

    /**
     * 添加计划
     */
    private fun addPlan() {
        // Does nothing until the detail has loaded.
        if (planId != null && mStudyPlanDetailBean != null) {
            if (appModel.isVip) {
                // VIP学员无需加入计划，只需提示即可
                showToast("VIP学员不用加入该计划")
            } else {
                // If the user already follows a plan (ownPlanName is non-empty), the join needs
                // confirmation; only the right button goes on to doAddPlan.
                if (StringUtils.isEmpty(mStudyPlanDetailBean?.ownPlanName)) {
                    doAddPlan()
                } else {
                    val mChangePlanDialog = CommonConfirmDialog.getBuilder()
                            .setTitle("切换计划")
                            .setInfo("一个学员只能跟学一个计划，你目前正在跟学“" + mStudyPlanDetailBean?.ownPlanName
                                    + "”计划，切换计划后之前的计划和安排的学习任务将移除，是否切换学习计划？")
                            .setLeftButtonText("取消")
                            .setLeftButtonOnClick {
                            }
                            .setRightButtonText("确定")
                            .setRightButtonOnClick {
                                doAddPlan()
                            }
                            .build()
                    mChangePlanDialog.show(supportFragmentManager, "showCommonConfirmDialogChangePlan")
                }
            }
        }
    }

    /**
     * 加入计划
     */
    private fun doAddPlan() {
        // Closed in both callbacks below and in getPlanById.
        showLoadingDialog()
        // Sends the seniorId from the loaded detail along with the plan id.
        DataManager.getInstance().addPlanById(planId!!, mStudyPlanDetailBean!!.seniorId).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onSuccess(response: BaseResponse<Void?>) {
                dismissLoadingDialog()
                //弹出加入成功提示框
                val mAddPlanSuccessDialog = AddPlanSuccessDialog()
                mAddPlanSuccessDialog.show(supportFragmentManager, "showAddPlanSuccessDialog")
                // Reloads the detail so the screen switches to the joined layout, which also
                // starts the automatic scroll to the stage list if the view is still at the top.
                getPlanById(planId!!)
                // Stores the guide flag under the key "study_modify_plan".
                SPUtils.getInstance().setGuideShow("study_modify_plan", true)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
                // Only failure code 50003 opens the purchase dialog; every other code just shows
                // the message.
                if (code != null && code == 50003) {
                    //当第一个学习内容没有解锁的时候会报错，需要提前处理
                    val mCommonConfirmDialog = CommonConfirmDialog.getBuilder()
                            .setInfo("第一个学习内容需要付费解锁后才能加入计划哦~")
                            .setLeftButtonText("取消")
                            .setLeftButtonOnClick {}
                            .setRightButtonText("去购买")
                            .setRightButtonOnClick {
                                // getOrNull returns null when there are no stages or the first
                                // stage has no steps, and in that case "去购买" does nothing.
                                val firstStepBean = listData?.getOrNull(0)?.steps?.getOrNull(0)
                                if (firstStepBean != null) {
                                    goPackagePage(firstStepBean)
                                }
                            }
                            .build()
                    mCommonConfirmDialog.show(supportFragmentManager, "showCommonConfirmDialogBuyPackage")
                }
            }
        })
    }

    /**
     * 监听配置屏幕方向改变事件,如果播放的是视频是全屏状态还是非全屏状态屏幕跟着变化
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // The current orientation is read from resources after the superclass call.
        super.onConfigurationChanged(newConfig)
        val mConfiguration = resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            if (findViewById<PlayVideoView>(R.id.video_view) != null) {
                // Back in portrait, the immersion bar is applied again after 200 ms.
                findViewById<PlayVideoView>(R.id.video_view).postDelayed({ initImmersionBar() }, 200)
            }
            //视频还是全屏,强制跟着屏幕走
            if (findViewById<PlayVideoView>(R.id.video_view) != null && findViewById<PlayVideoView>(R.id.video_view).isFullScreen()) {
                // A player that is still in full screen is switched back to vertical mode to
                // follow the device.
                findViewById<PlayVideoView>(R.id.video_view)?.verticalScreen()
            }
        } else {
            //横屏
            ImmersionBar.with(this).reset().hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
            //视频是非全屏的话，强制跟着屏幕走
            if (findViewById<PlayVideoView>(R.id.video_view) == null || !findViewById<PlayVideoView>(R.id.video_view).isFullScreen()) {
                // In landscape, a player that is not yet in full screen is switched to horizontal
                // mode; the system bars are hidden just before this.
                findViewById<PlayVideoView>(R.id.video_view)?.horizontalScreen()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the screen leaves the foreground.
        if (findViewById<PlayVideoView>(R.id.video_view) != null) {
            findViewById<PlayVideoView>(R.id.video_view).pauseVideo()
        }
    }

    fun goWeiXinQun() {
        // AppUtils reports failure by returning false, and the user is then shown a retry message.
        if (!AppUtils.goWeiXinAddQun(this, null)) {
            showToast("启动微信失败，请检查后重试")
        }
    }

    /**
     * A tab that has only a title; both icon getters return 0.
     */
    class TabEntity(var title: String) : CustomTabEntity {
        override fun getTabTitle(): String {
            return title
        }

        override fun getTabSelectedIcon(): Int {
            return 0
        }

        override fun getTabUnselectedIcon(): Int {
            return 0
        }
    }

    companion object {
        /**
         * Starts the screen directly instead of returning the Intent. The senior name is added
         * only together with a non-null seniorsId.
         */
        fun newIntent(context: Context, planId: Int, seniorsId: Int?, seniorsName: String?) {
            val intent = Intent(context, StudyPlanActivity::class.java)
            intent.putExtra("planId", planId)
            if (seniorsId != null) {
                intent.putExtra("seniorsId", seniorsId)
                intent.putExtra("seniorsName", seniorsName)
            }
            context.startActivity(intent)
        }
    }
}
