/*
 * Shows the question-count challenge page: it loads every subject's challenge configs, builds
 * subject tabs and config tabs, and shows the chosen config's status, targets, progress and rank
 * list. Data flows one way: initView calls getTopicChallengeTaskList, then setChallengeData,
 * setSelectSubjectData, setSelectConfigData, getRankList and finally setRankData. The chosen
 * indexes, selectSubject and selectConfig are shared state, read later by the row binders, the
 * dialogs and the network calls. An optional ChallengeTaskBean intent extra picks the first
 * subject and config, but only while the indexes are still -1. Starting a challenge reloads the
 * whole list, and the kept indexes return the user to the same tab.
 */
package com.sellatia.cpa.ui.task.challenge

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.getSubjectBySubjectType
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.challenge.ChallengeTaskBean
import com.sellatia.cpa.mvp.bean.task.challenge.RankListBean
import com.sellatia.cpa.mvp.bean.task.challenge.TopicChallengeBean
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonAlert2Dialog
import com.sellatia.cpa.widget.BaseHorizontal
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.widget.autoscrollrv.AutoScrollAdapter
import com.sellatia.cpa.widget.autoscrollrv.AutoScrollRecyclerView
import com.sellatia.cpa.widget.task.TopicTaskTabView
import com.zhy.adapter.recyclerview.base.ViewHolder

class TopicNumberChallengeActivity() : BaseActivity() {

    override fun initImmersionBar() {
        // cl_top_view is passed as the title bar so ImmersionBar lays it out below the status bar,
        // and dark status-bar text is chosen because the top area starts transparent over a light
        // page.
        ImmersionBar.with(this)
            .titleBar(findViewById<ConstraintLayout>(R.id.cl_top_view))
            .navigationBarColor(R.color.white)
            //黑色字体
            .statusBarDarkFont(true)
            .init()
    }

    override fun initView() {
        // initRVView must run before any rank data arrives, because it creates listDataRank, which
        // setRankData dereferences with !!.
        initScrollView()
        initRVView()
        findViewById<TextView>(R.id.tv_notice).setOnClickListener {
            showRollNoticeDialog()
        }
        getTopicChallengeTaskList()
    }

    private fun initScrollView() {
        findViewById<NestedScrollView>(R.id.scroll_view)
            .setOnScrollChangeListener { v: NestedScrollView,
                                         scrollX: Int,
                                         scrollY: Int,
                                         oldScrollX: Int,
                                         oldScrollY: Int ->
                if(scrollY > AppUtils.dp2px(this, 200f)){
                    // Once the page has scrolled past 200dp, the top background stays fully
                    // opaque.
                    findViewById<View>(R.id.v_top_bg).alpha = 1f
                }else{
                    // Below 200dp the alpha grows linearly. For example, if 200dp is 600px and
                    // scrollY is 150, alpha is 0.25.
                    var alpha = scrollY.toFloat() / AppUtils.dp2px(this, 200f)
                    findViewById<View>(R.id.v_top_bg).alpha = alpha
                }
            }
    }

    /**
     * Both adapters wrap the same listDataRank list, and setRankData shows only one of their
     * RecyclerViews at a time.
     */
    var adapterAuto: AutoScrollAdapter<RankListBean>? = null
    var adapterNormal: EmptyAdapter<RankListBean>? = null
    private fun initRVView() {
        // This single list instance is shared by reference, so setRankData refills it in place
        // rather than replacing it.
        listDataRank = ArrayList<RankListBean>()
        adapterNormal = object : EmptyAdapter<RankListBean>(
            this,
            R.layout.item_challenge_task_topic_number,
            listDataRank!!
        ) {
            // The name, VIP badge and avatar come from the row bean, but both counts come from
            // selectConfig, so every row shows the chosen config's targets rather than per-user
            // numbers.
            override fun convert(
                holder: ViewHolder,
                rankListBean: RankListBean,
                position: Int
            ) {
                val userNameTextView = holder.getView<TextView>(R.id.tv_name)
                val iv_vip = holder.getView<View>(R.id.iv_vip)
                val userLogoView = holder.getView<UserAvatarView>(R.id.uav_rank)

                val queTextView = holder.getView<TextView>(R.id.tv_done_number_1)
                val shiTextView = holder.getView<TextView>(R.id.tv_done_number_2)
                val ll_otopic = holder.getView<View>(R.id.ll_otopic)
                val ll_stopic = holder.getView<View>(R.id.ll_stopic)

                if(rankListBean.isVip == 1){
                    iv_vip.visibility = View.VISIBLE
                }else{
                    iv_vip.visibility = View.GONE
                }

                userNameTextView.text = rankListBean.userName
                userLogoView.setUserLogoUrl(rankListBean.avatar)

                queTextView?.text = "" + selectConfig?.otopic
                shiTextView?.text = "" + selectConfig?.stopic
                // A zero target means that question type is not part of this config, so its block
                // is hidden in every row.
                if(selectConfig?.otopic == 0){
                    ll_otopic.visibility = View.GONE
                }else{
                    ll_otopic.visibility = View.VISIBLE
                }
                if(selectConfig?.stopic == 0){
                    ll_stopic.visibility = View.GONE
                }else{
                    ll_stopic.visibility = View.VISIBLE
                }
            }
        }
        // The empty view appears when listDataRank holds no rows, which includes the initial
        // setRankData(null) and any failed rank request.
        adapterNormal?.setEmptyView(R.layout.layout_empty_view) { holder ->
            holder.setText(R.id.tv_empty, "暂无记录，\n立即参与活动成为挑战成功第一人~\n\n")
            val imageView = holder.getView<ImageView>(R.id.iv_empty)
            imageView.setImageResource(R.mipmap.ic_task_energy_rank_empty)
        }
        findViewById<RecyclerView>(R.id.rv_normal).adapter = adapterNormal
        findViewById<RecyclerView>(R.id.rv_normal).layoutManager =
            RecyclerViewNoBugLinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )


        // This binder repeats adapterNormal's convert through a BaseViewHolder, so any change to
        // the row layout or binding has to be made in both.
        adapterAuto = object :
            AutoScrollAdapter<RankListBean>(R.layout.item_challenge_task_topic_number, listDataRank) {
            override fun convert(helper: BaseViewHolder, rankListBean: RankListBean) {
                val userNameTextView = helper.getView<TextView>(R.id.tv_name)
                val iv_vip = helper.getView<View>(R.id.iv_vip)
                val userLogoView = helper.getView<UserAvatarView>(R.id.uav_rank)

                val queTextView = helper.getView<TextView>(R.id.tv_done_number_1)
                val shiTextView = helper.getView<TextView>(R.id.tv_done_number_2)
                val ll_otopic = helper.getView<View>(R.id.ll_otopic)
                val ll_stopic = helper.getView<View>(R.id.ll_stopic)

                if(rankListBean.isVip == 1){
                    iv_vip.visibility = View.VISIBLE
                }else{
                    iv_vip.visibility = View.GONE
                }

                userNameTextView.text = rankListBean.userName
                userLogoView.setUserLogoUrl(rankListBean.avatar)

                queTextView?.text = "" + selectConfig?.otopic
                shiTextView?.text = "" + selectConfig?.stopic
                if(selectConfig?.otopic == 0){
                    ll_otopic.visibility = View.GONE
                }else{
                    ll_otopic.visibility = View.VISIBLE
                }
                if(selectConfig?.stopic == 0){
                    ll_stopic.visibility = View.GONE
                }else{
                    ll_stopic.visibility = View.VISIBLE
                }
            }
        }
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll).adapter = adapterAuto
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll).layoutManager = LinearLayoutManager(this)

        // Starts with an empty list, so the static list with its empty view is visible and
        // auto-scrolling is stopped until getRankList answers.
        setRankData(null)
    }

    /**
     * Left empty because the first request is made at the end of initView.
     */
    override fun loadData() {

    }

    /**
     * 首次进入时需要跳转到哪个科目tab
     */
    var selectSubjectIndex = -1
    /**
     * 首次进入时，需要跳转到哪个配置 tab
     */
    var selectTaskIndex = -1
    /**
     * Builds one tab per subject, labelled with the description that getSubjectBySubjectType finds
     * for the current exam type. selectSubjectIndex is matched against the intent's subjectType
     * only while it is -1, so a reload after starting a challenge keeps the user's current tab.
     * For example, with subjects [A, B, C] and an intent whose subjectType is B, index 1 is
     * chosen.
     */
    private fun setChallengeData(data: List<TopicChallengeBean>) {
        // setTabData and data.get(0) below throw on an empty list, so an empty reply leaves the
        // page as it is.
        if(data.isEmpty()){
            return
        }
        val list = arrayListOf<CustomTabEntity>()
        val examTypeBean = appModel.selectExamType
        val mChallengeTaskBean = intent.getSerializableExtra("mChallengeTaskBean") as ChallengeTaskBean?

        for (i in 0 until data.size) {
            val topicChallengeBean = data.get(i)
            // Because matching stops once the index is set, the first subject with a matching
            // subjectType wins.
            if(selectSubjectIndex == -1){
                if (mChallengeTaskBean != null &&
                    topicChallengeBean.subjectType == mChallengeTaskBean.subjectType){
                    selectSubjectIndex = i
                }
            }
            val subject = getSubjectBySubjectType(examTypeBean, topicChallengeBean.subjectType)
            list.add(StudyPlanActivity.TabEntity("" + subject?.dictCodeDescription))
        }
        // The tab data is set before the listener and setCurrentTab, because setCurrentTab indexes
        // into these tabs.
        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(list)

        findViewById<CommonTabLayout>(R.id.tab_layout).setOnTabSelectListener(
            object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // The listener captures this reply's data list, and a later reload installs a
                    // new listener with the new list.
                    selectSubjectIndex = position
                    setSelectSubjectData(data.get(position))
                }

                override fun onTabReselect(position: Int) {

                }
            })

        // Falls back to the first tab when nothing matched.
        if(selectSubjectIndex == -1){
            selectSubjectIndex = 0
        }
        // setSelectSubjectData is called directly here so the subject's content is filled in
        // without depending on whether setCurrentTab fires onTabSelect.
        findViewById<CommonTabLayout>(R.id.tab_layout).setCurrentTab(selectSubjectIndex)
        setSelectSubjectData(data.get(selectSubjectIndex))
    }

    var listDataRank: MutableList<RankListBean>? = null
    /**
     * Clears and refills the shared list. More than 6 rows shows the auto-scrolling view and
     * starts it, while 6 or fewer (including null or empty) shows the static list and stops
     * scrolling. For example, 7 rows scroll automatically and 6 stay static.
     */
    private fun setRankData(list: List<RankListBean>?) {
        listDataRank?.clear()
        if(list?.isNotEmpty() == true){
            listDataRank?.addAll(list)
        }
        // The !! relies on initRVView having created listDataRank before the first call.
        if(listDataRank!!.size > 6){
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_normal)?.visibility = View.GONE
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.start()
        }else{
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.stop()
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_normal)?.visibility = View.VISIBLE
        }
        // Both adapters are notified because both read the same list, whichever one is currently
        // visible.
        adapterAuto?.notifyDataSetChanged()
        adapterNormal?.notifyDataSetChanged()
    }

    /**
     * Records the chosen subject, feeds its configs to tab_view and installs the config listener,
     * then picks the config index from the intent's configSubId, the kept index or 0. For example,
     * if index 3 was kept from another subject and this subject has 2 configs, the clamp below
     * resets it to 0.
     */
    private fun setSelectSubjectData(data: TopicChallengeBean) {
        selectSubject = data
        findViewById<TopicTaskTabView>(R.id.tab_view).setData(data.configs)
        findViewById<TopicTaskTabView>(R.id.tab_view).setOnItemCheckedListener(object :
            BaseHorizontal.OnItemCheckedListener<TopicChallengeBean.Configs> {
            override fun onItemChecked(position: Int, item: TopicChallengeBean.Configs) {
                selectTaskIndex = position
                if(item != null){
                    setSelectConfigData(item)
                }
            }
        })

        val mChallengeTaskBean = intent.getSerializableExtra("mChallengeTaskBean") as ChallengeTaskBean?
        for (i in 0 until data.configs.size) {
            // Same rule as the subject index: the intent's configSubId is only used while no
            // config has been chosen. selectTaskIndex is not reset when the subject changes, so an
            // index from another subject is reused while it fits this subject's configs.size.
            if(selectTaskIndex == -1){
                if (mChallengeTaskBean != null &&
                    mChallengeTaskBean.configSubId == data.configs.get(i).id){
                    selectTaskIndex = i
                }
            }
        }
        if(selectTaskIndex == -1 || selectTaskIndex >= data.configs.size){
            selectTaskIndex = 0
        }

        // Assumes configs has at least one entry, since get is reached with index 0 even when
        // nothing matched.
        val data = data.configs.get(selectTaskIndex)
        setSelectConfigData(data)
        findViewById<TopicTaskTabView>(R.id.tab_view).setSelectIndex(selectTaskIndex)
    }

    /**
     * 已经选择的科目
     */
    var selectSubject: TopicChallengeBean? = null
    /**
     * 已经选择的挑战条件
     */
    var selectConfig: TopicChallengeBean.Configs? = null
    /**
     * Hides all five status blocks, then shows the ones for data.status (0, 1, 3 or 4). Any other
     * status leaves them all hidden. It then fills in the targets, progress bars and counters,
     * rebinds the start button and fetches the rank list, so every config change refreshes the
     * ranking.
     */
    private fun setSelectConfigData(data: TopicChallengeBean.Configs) {
        selectConfig = data
        // These blocks are reset first because the previous config may have left other ones
        // visible.
        findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_fail).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_success).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_ing).visibility = View.GONE
        when( data.status){
            /**
             * 0未开始 1挑战中 3失败 4完成
             */
            0 -> {
                findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.VISIBLE
            }
            1 -> {
//                【挑战中】时，显示对应进度条进度
                findViewById<LinearLayout>(R.id.ll_status_ing).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
            }
            3 -> {
//                【失败】后，显示 “挑战失败”。点击【立即开始挑战】，可进行重试。
                findViewById<LinearLayout>(R.id.ll_status_fail).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_fail_info).text = data.endDate + "日挑战失败"
            }
            4 -> {
//                【完成】后，可再次挑战时显示挑战按钮，否则显示获得的能量值和每周只能参与一次的提示
                if(data.canChallenge == 1){
                    findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.VISIBLE
                }else {
                    findViewById<LinearLayout>(R.id.ll_status_success).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_success_info).text = data.endDate + "日挑战成功，获得" + data.backEnergy + "个能量值\n每周只能参与一次，下周再来挑战吧"
                }
            }

        }

        // inEnergy is the energy cost of entering this config's challenge.
        findViewById<TextView>(R.id.tv_start_challenge).text = "x" + data.inEnergy + "  立即挑战"

        var targetInfo = ""
        // Each nonzero target adds a line and shows its progress bar. For example, otopic = 50 and
        // stopic = 0 gives "客观题做题量≥50题\n" and hides cl_progress_2.
        if(data.otopic != 0){
            targetInfo = targetInfo + "客观题做题量≥" + data.otopic + "题\n"
            findViewById<ConstraintLayout>(R.id.cl_progress_1).visibility = View.VISIBLE
            // The bar's max is the target and its progress is the done count, so reaching the
            // target fills the bar.
            findViewById<ProgressBar>(R.id.progress_bar_1).max = data.otopic
            findViewById<ProgressBar>(R.id.progress_bar_1).progress = data.doneOtopic
        }else{
            findViewById<ConstraintLayout>(R.id.cl_progress_1).visibility = View.GONE
        }
        if(data.stopic != 0){
            targetInfo = targetInfo + "主观题做题量≥" + data.stopic + "题"
            findViewById<ConstraintLayout>(R.id.cl_progress_2).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress_bar_2).max = data.stopic
            findViewById<ProgressBar>(R.id.progress_bar_2).progress = data.doneStopic
        }else{
            findViewById<ConstraintLayout>(R.id.cl_progress_2).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_target).text = targetInfo

        findViewById<TextView>(R.id.tv_join_number).text = "已有 ${data.challengeNum}人参与挑战"

        // These counters are set even when a target is 0, because their containers are hidden in
        // that case.
        findViewById<TextView>(R.id.tv_number_progress).text = "${data.doneOtopic}/"
        findViewById<TextView>(R.id.tv_number_total).text = "${data.otopic}"
        findViewById<TextView>(R.id.tv_number_progress_2).text = "${data.doneStopic}/"
        findViewById<TextView>(R.id.tv_number_total_2).text = "${data.stopic}"
        findViewById<TextView>(R.id.tv_can_get_energy).text = "${data.backEnergy}能量值正在向你招手哦~"

        // The listener is set again on each config change, but startChallengeClick reads
        // selectConfig only when clicked.
        findViewById<LinearLayout>(R.id.ll_start_challenge).setOnClickListener {
            startChallengeClick()
        }
        // This must come after selectConfig is assigned, because getRankList sends selectSubject
        // and selectConfig as the query.
        getRankList()
    }

    /**
     * The energy amount in rule 1 is read from selectConfig when the dialog opens.
     */
    private fun showRollNoticeDialog() {
        CommonAlert2Dialog.getBuilder()
            .setTitle("规则")
            .setInfo("1、点击开始挑战，需要有${selectConfig?.inEnergy}个能量值才能挑战\n" +
                    "2、做题数据不包括速记本，具体计算规则以官方系统为准\n" +
                    "3、24小时内学习时长达到对应要求即可挑战成功获得对应奖励\n" +
                    "4、做题挑战每周更新一次（以结束时间为准），已完成的挑战可再次参加，若挑战失败，不限制参加次数")
            .build()
            .show(
                supportFragmentManager,
                "showRollNoticeDialog"
            )
    }


    /**
     * On confirm, calls topicCheckAndAdd with the subject's configId and the config's id. On
     * success it reloads the whole list, and since the indexes are no longer -1, the same subject
     * and config are shown again with their new status.
     */
    private fun startChallengeClick() {
        CommonAlert2Dialog.getBuilder()
            .setButtonText("我要挑战")
            .setInfo("确定花" + selectConfig?.inEnergy + "能量参与挑战？")
            .setOnConfirmClickListener { dialog: CommonAlert2Dialog ->
                dialog.dismiss()
                showLoadingDialog()
                DataManager.getInstance().topicCheckAndAdd(selectSubject?.configId, selectConfig?.id)
                    .subscribe(object :
                        DataHelper.OnResultListener<Void?> {
                        override fun onSuccess(response: BaseResponse<Void?>) {
                            dismissLoadingDialog()
                            getTopicChallengeTaskList()
                        }

                        // On failure the server message is shown and the page is left unchanged.
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                            dismissLoadingDialog()
                        }
                    })
            }
            .build()
            .show(
                supportFragmentManager,
                "startChallengeClick"
            )
    }

    /**
     * Loads the ranking for the current subject and config. A failed request clears the list so
     * the empty view appears instead of another config's rows.
     */
    fun getRankList(){
        DataManager.getInstance().selectRankList(selectSubject?.configId, selectConfig?.id).subscribe(object :
            DataHelper.OnResultListener<List<RankListBean>> {
            override fun onSuccess(response: BaseResponse<List<RankListBean>>) {
                setRankData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                setRankData(null)
            }
        })
    }

    /**
     * Entry point for both the first load and the reload after a challenge starts. On failure only
     * a toast is shown and existing tabs stay.
     */
    fun getTopicChallengeTaskList() {
        DataManager.getInstance().topicChallengeTaskList().subscribe(object :
            DataHelper.OnResultListener<List<TopicChallengeBean>> {
            override fun onSuccess(response: BaseResponse<List<TopicChallengeBean>>) {
                setChallengeData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }

    override fun layoutId(): Int = R.layout.activity_topic_number_challenge

    override fun onStart() {
        super.onStart()
        // Resumes auto-scrolling when the page returns to the foreground, paired with the stop in
        // onStop.
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.start()
    }

    override fun onStop() {
        super.onStop()
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.stop()
    }

    companion object {

        /**
         * Starts the activity directly. Without a ChallengeTaskBean, both subject and config fall
         * back to the first tab.
         */
        fun newIntent(context: Context, mChallengeTaskBean: ChallengeTaskBean?) {
            val intent = Intent(context, TopicNumberChallengeActivity::class.java)
            if(mChallengeTaskBean != null){
                intent.putExtra("mChallengeTaskBean", mChallengeTaskBean)
            }
            context.startActivity(intent)
        }
    }


}
