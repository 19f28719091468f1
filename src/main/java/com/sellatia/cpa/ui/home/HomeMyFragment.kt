/*
 * Builds the "my" tab: it wires entry clicks to other screens, shows a version badge or update
 * dialog, and renders the user header, VIP class panel, study plan card and red dots. Rendering
 * flows from refreshData into setUserInfoData, redPoint and personalPlan, or into refreshUserLogin
 * when no user info is cached. For VIP users, setUserInfoData then calls getVipClassInfo, which
 * calls setVipClassInfoData. Login state and cached user info come from appModel, and the last
 * class info is kept in mVipClassInfoBean. EventBus subscribers for the user-info refresh and
 * logout events re-enter these same render paths.
 */
package com.sellatia.cpa.ui.home

import android.view.View
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.dp
import com.sellatia.cpa.event.ExitLoginEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.UpdateBean
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.bean.my.HomeMyRedPointBean
import com.sellatia.cpa.mvp.bean.my.MyTaskPlanBean
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.mvp.bean.vip.VipClassInfoBean
import com.sellatia.cpa.ui.course.download.MyDownloadActivity
import com.sellatia.cpa.ui.feedback.FeedBackActivity
import com.sellatia.cpa.ui.my.AboutUsActivity
import com.sellatia.cpa.ui.my.SettingActivity
import com.sellatia.cpa.ui.my.UserInfoActivity
import com.sellatia.cpa.ui.my.address.AddressActivity
import com.sellatia.cpa.ui.my.classes.AddTeacherActivity
import com.sellatia.cpa.ui.my.classes.ChangeExamSubjectActivity
import com.sellatia.cpa.ui.my.classes.DivisionActivity
import com.sellatia.cpa.ui.my.classes.DivisionCountDownDayActivity
import com.sellatia.cpa.ui.my.classes.DivisionOverActivity
import com.sellatia.cpa.ui.my.correct.CorrectActivity
import com.sellatia.cpa.ui.my.logistics.LogisticsInquiryActivity
import com.sellatia.cpa.ui.my.qa.MyQAActivity
import com.sellatia.cpa.ui.my.vip.ActivateVipActivity
import com.sellatia.cpa.ui.study.PlanListActivity
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.ui.study.active.ActiveStudyPackageActivity
import com.sellatia.cpa.ui.task.plan.ChangePlanDialog
import com.sellatia.cpa.ui.task.plan.PlanDetailActivity
import com.sellatia.cpa.ui.task.plan.SetPlanDialog
import com.sellatia.cpa.util.APKVersionCodeUtils
import com.sellatia.cpa.util.AppMarketUtil
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.UpdateDialog
import com.sellatia.cpa.video.NetDiskActivity
import com.qw.curtain.lib.Curtain
import com.qw.curtain.lib.IGuide
import com.qw.curtain.lib.shape.RoundShape
import kotlinx.android.synthetic.main.fragment_my.*
import org.simple.eventbus.Subscriber

/**
 * Views are reached as synthetic properties of the fragment_my layout, so the render methods here
 * touch them directly.
 */
class HomeMyFragment : BaseFragment() {

    /**
     * Last class info received for a VIP user. It is set by setVipClassInfoData, cleared by
     * showUnLoginView, and can be read or replaced from outside through getMVipClassInfoBean and
     * setMVipClassInfoBean.
     */
    private var mVipClassInfoBean:VipClassInfoBean? = null

    /**
     * 检测新版本
     */
    private fun checkNewVersion(){
        // Compares the server's upgradeVersionCode with the installed version code. A missing
        // response body or code counts as 0, which hides the badge. For example, server 42 against
        // installed 41 shows iv_new, and 41 against 41 hides it.
        DataManager.getInstance().latestVersion()
            .subscribe(object :DataHelper.OnResultListener<UpdateBean> {
                override fun onSuccess(response: BaseResponse<UpdateBean>) {
                    if ((response.data?.upgradeVersionCode ?: 0 )> APKVersionCodeUtils.getVersionCode(
                            requireContext()
                        )
                    ){
                        iv_new.visibility = View.VISIBLE
                    }else{
                        iv_new.visibility = View.GONE
                    }

                }

                // On failure only a toast appears, and the badge keeps whatever visibility it had.
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

            })
    }

    /**
     * Left empty; data for this screen is loaded from initView and onSelect through refreshData.
     */
    override fun loadData() {
    }

    /**
     * Uses the same version comparison as checkNewVersion, but it runs when the user taps the
     * version row. A newer version opens UpdateDialog; otherwise a "latest version" toast is
     * shown.
     */
    private fun checkUpdate(){
        DataManager.getInstance().latestVersion()
            .subscribe(object :DataHelper.OnResultListener<UpdateBean>{
                override fun onSuccess(response: BaseResponse<UpdateBean>) {
                    if ((response.data?.upgradeVersionCode ?: 0) > APKVersionCodeUtils.getVersionCode(
                            requireContext()
                        )){
                        showUpdateDialog(response.data)
                    }else{
                        showToast(getString(R.string.str_this_is_the_latest_version))
                    }
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

            })
    }

    /**
     * Most entries navigate only when checkLogin returns true. The version row, the about entry
     * and the market entry skip that check.
     */
    override fun initView() {
        cl_user.setOnClickListener {
            if (checkLogin()) intentTo(UserInfoActivity::class.java)
        }

        miv_download.setOnClickListener {
            if (checkLogin()) intentTo(MyDownloadActivity::class.java)
        }

        miv_active.setOnClickListener {
            if (checkLogin()) intentTo(
                ActiveStudyPackageActivity::class.java)
        }

        miv_correct.setOnClickListener {
            if (checkLogin()) intentTo(CorrectActivity::class.java)
        }

        iv_setting.setOnClickListener {
            if (checkLogin()) intentTo(SettingActivity::class.java)
        }

        miv_feedback.setOnClickListener {
            if (checkLogin()) intentTo(FeedBackActivity::class.java)
        }

        miv_address.setOnClickListener {
            if (checkLogin()) intentTo(AddressActivity::class.java)
        }

        miv_logistic.setOnClickListener {
            if (checkLogin()) intentTo(LogisticsInquiryActivity::class.java)
        }

        iv_vip.setOnClickListener {
            if (checkLogin()) intentTo(ActivateVipActivity::class.java)
        }

        ll_version.setOnClickListener {
            checkUpdate()
        }

        miv_about.setOnClickListener {
            intentTo(AboutUsActivity::class.java)
        }

        miv_qa.setOnClickListener {
            if (checkLogin()) intentTo(MyQAActivity::class.java)
        }

        miv_net_disk.setOnClickListener {
            if (checkLogin()) intentTo(
                NetDiskActivity::class.java)
        }

        // Shows the installed version name, then starts the background badge check before the user
        // sections are loaded.
        tv_version.text = APKVersionCodeUtils.getVerName(requireContext())

        checkNewVersion()
        miv_market.setOnClickListener {
            AppMarketUtil.startMarket(requireActivity())
            // The store click is recorded through the collection helper after the market is
            // opened.
            SellaTiaCollect.clickGoAppStore(requireContext())
        }
        // First fill of the header, red dots and plan card.
        refreshData()
    }

    private fun showUpdateDialog(data: UpdateBean) {
        // Passes an empty trailing lambda as the dialog's callback.
        UpdateDialog(data){}.show(childFragmentManager, "UpdateDialog")
    }

    /**
     * Highlights the net disk entry until the guide has been dismissed once. The preference flag
     * is set only in onDismiss, so a guide that is never dismissed is offered again on the next
     * call. The logged-out path, the non-VIP path and the class-info success path all call this.
     */
    private fun initGuideView() {
        if (!SPUtils.getInstance().isGuideShow("guide_my_baidu_net_disk")){
            val curtain = Curtain(this)
                .withPadding(miv_net_disk, dp(10))
                .withShape(miv_net_disk,RoundShape(AppUtils.dp2px(requireContext(),12f)))
                .setTopView(R.layout.layout_home_course_guide)
                .setCallBack(object :Curtain.CallBack{
                    override fun onShow(iGuide: IGuide) {
                        // Tapping the top view's root dismisses the guide, which runs onDismiss
                        // and stores the flag.
                        iGuide.findViewByIdInTopView(R.id.fl_guide_root).setOnClickListener {
                            iGuide.dismissGuide()
                        }
                    }

                    override fun onDismiss(iGuide: IGuide) {
                        SPUtils.getInstance()
                            .setGuideShow("guide_my_baidu_net_disk",true)
                    }
                })
            curtain.show()
        }
    }

    private fun personalPlan() {
        // Logged-out users get the plan card hidden. A failed request leaves the card as it was.
        if (appModel.isLogin) {
            DataManager.getInstance().personalPlan()
                .subscribe(object : DataHelper.OnResultListener<MyTaskPlanBean> {
                    override fun onSuccess(response: BaseResponse<MyTaskPlanBean>) {
                        setMyTaskPlanBeanData(response.data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                    }
                })
        }else{
            cl_task_plan.visibility = View.GONE
        }
    }

    /**
     * The Q&A dot is reset first. Then each item is applied by type: 1 drives miv_qa, 2 drives
     * miv_correct, and other types are ignored. The correct dot is not reset here, so it keeps its
     * previous state unless a type 2 item arrives.
     */
    private fun redPoint(){
        DataManager.getInstance().redDotReminder()
                .subscribe(object: DataHelper.OnResultListener<List<HomeMyRedPointBean>> {
                    override fun onSuccess(response: BaseResponse<List<HomeMyRedPointBean>>) {

                        miv_qa.showRedPoint(false)

                        for (item in response.data) {
                            when (item.type) {
                                // A reminderNum of 3 shows the dot; 0 hides it.
                                1 -> miv_qa.showRedPoint(item.reminderNum != 0)
                                2 -> miv_correct.showRedPoint(item.reminderNum != 0)
                            }
                        }

                    }

                    override fun onFail(code: Int?, message: String?) {
                    }
                })
    }

    private fun refreshUserLogin(){
        // When logged in, cached userInfo is rendered directly and only fetched if absent. When
        // logged out, the header is reset and the guide may appear.
        if (appModel.isLogin){
            if (appModel.userInfo != null){
                appModel.userInfo?.let { setUserInfoData(it) }
            }else{
                getUserInfo()
            }
        }else{
            showUnLoginView()
            initGuideView()
        }
    }

    /**
     * With no plan package the card is hidden and nothing else changes. For VIP (isVip == 1), the
     * button opens the daily task only when hasDailyPlan is 1 and the package planId equals the
     * bean's planId; otherwise it offers to set the plan and shows the notice. Non-VIP users get
     * the icon and a change-plan button.
     */
    private fun setMyTaskPlanBeanData(data: MyTaskPlanBean) {
        if (data.planPakcages == null){
            cl_task_plan.visibility = View.GONE
            return
        }

        tv_task_plan_name.setOnClickListener{
            // Package plan id, senior id and senior name are handed to
            // StudyPlanActivity.newIntent.
            StudyPlanActivity.newIntent(requireContext(),data.planPakcages.planId,data.planPakcages.seniorId,data.planPakcages.seniorName)
        }
        cl_task_plan.visibility = View.VISIBLE
        // The notice and icon start hidden on each call and are shown only by the branch that
        // needs them, so an earlier render leaves no stale state.
        tv_task_notice.visibility = View.GONE
        tv_task_plan_name.text = data.planPakcages.realPlanName
        iv_task_plan.visibility = View.GONE
        if (data.isVip == 1){
            if (data.hasDailyPlan ==1 && data.planPakcages.planId == data.planId){
                btn_task_plan.text = "每日任务"
                btn_task_plan.setOnClickListener {
                    intentTo(PlanDetailActivity::class.java)
                }
            }else{
                btn_task_plan.text = "去开启"
                tv_task_notice.visibility = View.VISIBLE
                btn_task_plan.setOnClickListener {
                    // The request carries the package's id and name into SetPlanDialog.
                    val planDetailRequest = PlanDetailRequestBean()
                    planDetailRequest.planId = data.planPakcages.planId
                    planDetailRequest.planName = data.planPakcages.planName
                    SetPlanDialog.newInstance(planDetailRequest).show(childFragmentManager,"showSetPlanDialog")
                }
            }
        }else{
            iv_task_plan.visibility = View.VISIBLE
            btn_task_plan.text = "更换计划"
            btn_task_plan.setOnClickListener {
                // The dialog offers two actions: changing opens the plan list, and removing first
                // asks for confirmation.
                ChangePlanDialog(object :ChangePlanDialog.ChangePlanListener{
                    override fun onChangePlan(dialog: ChangePlanDialog) {
                        dialog.dismiss()
                        intentTo(PlanListActivity::class.java)
                    }

                    override fun onRemovePlan(dialog: ChangePlanDialog) {
                        dialog.dismiss()
                        CommonConfirmDialog.getBuilder()
                            .setInfo("确定移除计划吗？移除后将不能在学习中继续跟学了")
                            .setRightButtonText("再考虑下")
                            .setLeftButtonText("残忍移除")
                            .setLeftButtonOnClick {
                                // Only the left confirm button sends the removal; the right button
                                // just closes the prompt.
                                DataManager.getInstance()
                                    .removePlanById(data.planPakcages.planId)
                                    .subscribe(object : DataHelper.OnResultListener<Void?> {
                                        override fun onSuccess(response: BaseResponse<Void?>) {
                                            showToast(response.msg)
                                            // After removal succeeds, refreshData reloads the
                                            // card, and postEvent broadcasts the removed plan id
                                            // under the tag remove_task_plan.
                                            refreshData()
                                            postEvent(data.planPakcages.planId,"remove_task_plan")

                                        }

                                        override fun onFail(code: Int?, message: String?) {
                                            showToast(message)
                                        }
                                    })
                            }
                            .build()
                            .show(childFragmentManager,"mChangePlanDialogCommonConfirmDialog")
                    }
                }).show(childFragmentManager, "showChangePlanDialog")
            }
        }
    }

    private fun getUserInfo() {

        // Fetched info is saved to appModel before rendering, so the next refreshData takes the
        // cached branch instead of fetching again.
        DataManager.getInstance()
            .getUserInfo()
            .subscribe(object : DataHelper.OnResultListener<UserInfoBean> {
                override fun onFail(code: Int?, message: String?) {
                }

                override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                    appModel.saveUserInfo(response.data)
                    setUserInfoData(response.data)
                }

            })
    }

    private fun getVipClassInfo() {
        // The guide is shown only after class info arrives; on failure neither the panel nor the
        // guide is updated.
        DataManager.getInstance().vipClassInfo()
            .subscribe(object: DataHelper.OnResultListener<VipClassInfoBean> {
                override fun onSuccess(response: BaseResponse<VipClassInfoBean>) {
                    setVipClassInfoData(response.data)
                    initGuideView()
                }

                override fun onFail(code: Int?, message: String?) {
                }

            })
    }

    /**
     * Resets the header to its logged-out form: no avatar, no VIP markers, no class panel, the
     * activation entry shown, and no cached class info.
     */
    private fun showUnLoginView(){

        iv_vip.visibility = View.GONE
        iv_is_vip.visibility = View.GONE
        cl_classes_status.visibility = View.GONE
        miv_active.visibility = View.VISIBLE
        uav_my.setUserLogoUrl(null)
        tv_user.text = "点击登录"

        mVipClassInfoBean = null
    }

    private fun setUserInfoData(data: UserInfoBean) {

        // A null vipInfo means a non-VIP user: the VIP upsell icon and the activation entry are
        // shown, and the guide is tried directly. Otherwise the VIP badge replaces them, and the
        // class info fetch takes over the guide.
        uav_my.setUserLogoUrl(data.avatar)

        tv_user.text = data.userName


        if (data.vipInfo == null){
            iv_vip.visibility = View.VISIBLE
            iv_is_vip.visibility = View.GONE
            miv_active.visibility = View.VISIBLE
            initGuideView()
        }else{
            iv_vip.visibility = View.GONE
            iv_is_vip.visibility = View.VISIBLE
            miv_active.visibility = View.GONE
            getVipClassInfo()
        }
    }

    /**
     * 根据班级状态显示分班入口（2分班中，3开班倒计时，4已开班，5班主任，6更换学习科目，其余隐藏）
     */
    private fun setVipClassInfoData(data: VipClassInfoBean) {
        mVipClassInfoBean = data

        showLog("setVipClassInfoData $data")
        // Returns early when the payload is missing, except for statuses 1 and 2, which render
        // without it.
        if (data.data == null && data.status !=1 && data.status !=2){
            cl_classes_status?.visibility = View.GONE
            return
        }

        when(data.status){
            1 -> {
                cl_classes_status?.visibility = View.GONE
            }
            2 -> {
                cl_classes_status?.visibility = View.VISIBLE
                tv_classes_status?.text = "分班中..."
                btn_classes_status?.text = "立即查看"
                btn_classes_status?.setOnClickListener {
                    intentTo(DivisionActivity::class.java)
                }
            }

            3 -> {
                cl_classes_status?.visibility = View.VISIBLE
                // The payload is parsed as a double and then truncated, so a payload of 15.0 reads
                // "15" days. The same parsing feeds the countdown screen below.
                tv_classes_status?.text = "距离开班仅剩" + data.data!!.toString()
                    .toDouble().toInt() + "天"

                btn_classes_status?.text = "立即查看"
                btn_classes_status?.setOnClickListener {
                    DivisionCountDownDayActivity.newIntent(requireContext(), data.data!!.toString().toDouble().toInt())
                }
            }
            4 -> {
                cl_classes_status?.visibility = View.VISIBLE
                tv_classes_status?.text = "已开班"

                btn_classes_status?.text = "进入班级"
                btn_classes_status?.setOnClickListener {
                    showLog("data.data.toString() = " + data.data.toString())
                    // The payload is passed on as its string form.
                    DivisionOverActivity.newIntent(requireContext(), data.data.toString())
                }
            }
            5 -> {
                cl_classes_status?.visibility = View.VISIBLE
                tv_classes_status?.text = "已开班"

                btn_classes_status?.text = "我的班主任"
                btn_classes_status?.setOnClickListener {
                    showLog("data.data.toString() = " + data.data.toString())
                    AddTeacherActivity.newIntent(requireContext(), data.data.toString())
                }
            }
            6 -> {
                cl_classes_status?.visibility = View.VISIBLE
                tv_classes_status?.text = "更换学习科目"

                btn_classes_status?.text = "立即更换"
                btn_classes_status?.setOnClickListener {
                    // The whole class-info bean is handed to the subject change screen.
                    ChangeExamSubjectActivity.newIntent(requireContext(), data)
                }
            }
            else -> {
                cl_classes_status?.visibility = View.GONE
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_my
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 更新用户信息
     */
    @Subscriber(tag = "on_refresh_userinfo")
    fun onRefreshUserInfo(userInfoBean: UserInfoBean) {
        // Re-renders the header from the event's bean; unlike getUserInfo, it does not save the
        // bean to appModel.
        setUserInfoData(userInfoBean)
    }

    @Subscriber(tag = "exit_login")
    fun onExitLogin(event: ExitLoginEvent) {
        // Reruns the login check, which shows the logged-out header once appModel reports no
        // login.
        refreshUserLogin()
    }

    fun onSelect() {
        // Refreshes only while the fragment is added, and any exception thrown during the refresh
        // is caught and ignored.
        try {
            if (isAdded){
                refreshData()
            }
        }catch (e:Exception){

        }

    }

    fun refreshData(){
        // Branches on cached user info rather than on the login flag. Without a cache it goes
        // through refreshUserLogin and clears both dots; with a cache it renders the header and
        // fetches the dots. personalPlan runs in both cases and checks login itself.
        if (appModel.userInfo == null) {
            refreshUserLogin()
            miv_qa.showRedPoint(false)
            miv_correct.showRedPoint(false)
        } else {
            appModel.userInfo?.let { setUserInfoData(it) }
            redPoint()
        }

        personalPlan()
    }

    fun getMVipClassInfoBean(): VipClassInfoBean? {
        return mVipClassInfoBean
    }

    fun setMVipClassInfoBean(mVipClassInfoBean: VipClassInfoBean?) {
        this.mVipClassInfoBean = mVipClassInfoBean
    }
}
