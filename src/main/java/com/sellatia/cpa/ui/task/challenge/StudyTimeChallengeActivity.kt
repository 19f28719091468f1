/*
 * Shows a study-time challenge screen: it loads the topic's challenge configs, selects one as a
 * tab, shows that config's status panel and progress, then loads the rank list for that topic and
 * config. The first tab chosen is the config whose id matches the ChallengeTaskBean passed in the
 * intent, or else the first config. After that, selectIndex keeps the user's tab across reloads.
 * Both rank adapters share one list. More than six entries show the auto-scrolling view, and six
 * or fewer show the plain list with its empty view. Starting a challenge asks for confirmation,
 * calls learnTimeCheckAndAdd, and on success reloads the whole task list.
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
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.challenge.ChallengeTaskBean
import com.sellatia.cpa.mvp.bean.task.challenge.RankListBean
import com.sellatia.cpa.mvp.bean.task.challenge.TopicChallengeBean
import com.sellatia.cpa.mvp.bean.task.challenge.TopicChallengeBean.Configs
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonAlert2Dialog
import com.sellatia.cpa.widget.BaseHorizontal
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.widget.autoscrollrv.AutoScrollAdapter
import com.sellatia.cpa.widget.autoscrollrv.AutoScrollRecyclerView
import com.sellatia.cpa.widget.task.TimeTaskTabView
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.Serializable

/**
 * 学习时长挑战
 */
class StudyTimeChallengeActivity : BaseActivity() {
    var adapterAuto: AutoScrollAdapter<RankListBean>? = null
    var adapterNormal: EmptyAdapter<RankListBean>? = null
    /**
     * One list backs both adapters. setRankData clears and refills it in place, so a single notify
     * on each adapter is enough to refresh both views.
     */
    var listDataRank: MutableList<RankListBean>? = null
    /**
     * Read by both adapters' convert and by both dialogs, so it must be set before rows or dialogs
     * need its hour or inEnergy.
     */
    var selectConfig: Configs? = null
    var selectSubject: TopicChallengeBean? = null
    /**
     * -1 means no tab has been picked yet. Tab clicks and setSelectSubjectData set it, and nothing
     * resets it, so a reload after starting a challenge keeps the current tab.
     */
    var selectIndex: Int = -1

    override fun layoutId(): Int {
        return R.layout.activity_study_time_challenge
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(findViewById<ConstraintLayout>(R.id.cl_top_view))
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
    }

    override fun loadData() {}

    /**
     * initRVView must run before getTopicChallengeTaskList, because the response path reaches
     * setRankData, which dereferences listDataRank with !!.
     */
    override fun initView() {
        initScrollView()
        initRVView()
        findViewById<TextView>(R.id.tv_notice).setOnClickListener {
            showRollNoticeDialog()
        }
        getTopicChallengeTaskList()
    }

    private fun initScrollView() {
        findViewById<NestedScrollView>(R.id.scroll_view)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // Fades the top background in over the first 200dp of scroll and holds it at
                    // full opacity after that. For example, if 200dp is 600px, a scrollY of 300
                    // gives alpha 0.5, and any scrollY above 600 gives alpha 1.
                    if (scrollY > AppUtils.dp2px(this@StudyTimeChallengeActivity, 200f)) {
                        findViewById<View>(R.id.v_top_bg).alpha = 1f
                    } else {
                        val raw = scrollY.toFloat() / AppUtils.dp2px(this@StudyTimeChallengeActivity, 200f)
                        findViewById<View>(R.id.v_top_bg).alpha = raw
                    }
                }
            })
    }

    private fun initRVView() {
        listDataRank = mutableListOf()
        adapterNormal = object :
            EmptyAdapter<RankListBean>(
                this@StudyTimeChallengeActivity,
                R.layout.item_challenge_task_study_time,
                listDataRank
            ) {

            override fun convert(
                holder: ViewHolder,
                data: RankListBean,
                position: Int
            ) {
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val vIsVip = holder.getView<View>(R.id.v_is_vip)
                val uavRank = holder.getView<UserAvatarView>(R.id.uav_rank)
                val tvTime = holder.getView<TextView>(R.id.tv_time)

                if (data.isVip == 1) {
                    vIsVip.visibility = View.VISIBLE
                } else {
                    vIsVip.visibility = View.GONE
                }

                tvName.text = data.userName
                uavRank.setUserLogoUrl(data.avatar)
                // Every row shows the selected config's hour, not a value from the row's own
                // RankListBean.
                tvTime.text = "${selectConfig?.hour}"

            }
        }
        // Registers the layout, text and image that the plain list shows in place of rows when the
        // shared list is empty.
        adapterNormal?.setEmptyView(R.layout.layout_empty_view, object :
            EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                holder.setText(R.id.tv_empty, "暂无记录，\n立即参与活动成为挑战成功第一人~\n\n")
                    .getView<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.ic_task_energy_rank_empty)

            }
        })
        findViewById<RecyclerView>(R.id.rv_normal).adapter = adapterNormal
        findViewById<RecyclerView>(R.id.rv_normal).layoutManager =
            RecyclerViewNoBugLinearLayoutManager(
                this@StudyTimeChallengeActivity,
                RecyclerView.VERTICAL,
                false
            )

        // Uses the same row layout and the same list as adapterNormal, so whichever view
        // setRankData makes visible shows identical rows.
        adapterAuto = object : AutoScrollAdapter<RankListBean>(
            R.layout.item_challenge_task_study_time,
            listDataRank
        ) {
            override fun convert(
                holder: BaseViewHolder,
                data: RankListBean
            ) {
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val vIsVip = holder.getView<View>(R.id.v_is_vip)
                val uavRank = holder.getView<UserAvatarView>(R.id.uav_rank)
                val tvTime = holder.getView<TextView>(R.id.tv_time)
                if (data.isVip == 1) {
                    vIsVip.visibility = View.VISIBLE
                } else {
                    vIsVip.visibility = View.GONE
                }
                tvName.text = data.userName
                uavRank.setUserLogoUrl(data.avatar)
                tvTime.text = "${selectConfig?.hour}"

            }
        }
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll).adapter = adapterAuto
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll).layoutManager =
            LinearLayoutManager(this@StudyTimeChallengeActivity)
        // Runs with an empty list first, so the plain list and its empty view show until the first
        // rank response arrives.
        setRankData(null)
    }

    /**
     * Null or empty input leaves the shared list empty. For example, seven entries show and start
     * the auto-scroll view and hide the plain list, while six or fewer stop and hide it and show
     * the plain list instead.
     */
    private fun setRankData(rankListBeans: List<RankListBean>?) {
        listDataRank?.clear()
        if (rankListBeans != null && rankListBeans.isNotEmpty()) {
            listDataRank?.addAll(rankListBeans)
        }
        if (listDataRank!!.size > 6) {
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.visibility =
                View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_normal)?.visibility = View.GONE
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.start()
        } else {
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.stop()
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_normal)?.visibility = View.VISIBLE
        }
        // Both adapters are notified because both wrap the same list, including the one that is
        // currently hidden.
        adapterAuto?.notifyDataSetChanged()
        adapterNormal?.notifyDataSetChanged()
    }

    /**
     * Hides all five status panels first, so only the panel chosen by the status below stays
     * visible after switching tabs.
     */
    private fun setSelectConfigData(configs: Configs) {
        selectConfig = configs
        findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_fail).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_success).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_ing).visibility = View.GONE

        findViewById<TextView>(R.id.tv_start_challenge).text = "x${configs.inEnergy}  立即挑战"
        findViewById<TextView>(R.id.tv_study_time).text = "${configs.hour}"

        // For example, learnTime 4500 with hour 2 gives completed 75 and totalTime 120, so the bar
        // shows 75 of a 120 maximum.
        val completed = configs.learnTime / 60//已完成
        val totalTime = configs.hour * 60//总时间
        findViewById<TextView>(R.id.tv_number_progress).text = "${completed}/"
        findViewById<TextView>(R.id.tv_number_total).text = "${totalTime}分钟"
        findViewById<TextView>(R.id.tv_join_number).text = "已有 ${configs.challengeNum}人参与挑战"
        findViewById<ProgressBar>(R.id.progress_bar_1).max = totalTime
        findViewById<ProgressBar>(R.id.progress_bar_1).progress = completed.toInt()

        findViewById<TextView>(R.id.tv_can_get_energy).text =
            "${configs.backEnergy}能量值正在向你招手哦~"
        // Status 0 offers the start button. Status 4 offers it again if canChallenge is 1, and
        // otherwise shows the success panel. Status 1 shows the in-progress panel and the progress
        // bar. Status 3 shows the failure panel plus the start button. Any other value leaves all
        // five panels hidden.
        when (configs.status) {
            0 -> {
                findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.VISIBLE
            }
            4 -> {
                if (configs.canChallenge == 1) {
                    findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_status_success).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_success_info).text =
                        "${configs.endDate}日挑战成功，获得${configs.backEnergy}个能量值\n每周只能参与一次，下周再来挑战吧"
                }
            }
            1 -> {
                findViewById<LinearLayout>(R.id.ll_status_ing).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<LinearLayout>(R.id.ll_status_fail).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_start_challenge).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_fail_info).text =
                    "${configs.endDate}日学习${completed}分钟，挑战失败"
            }
        }

        // Re-registered on every config change, which replaces the previous listener.
        // startChallengeClick reads selectConfig at click time.
        findViewById<LinearLayout>(R.id.ll_start_challenge).setOnClickListener {
            startChallengeClick()
        }

        // Each config change fetches a new rank list for the current selectSubject and
        // selectConfig.
        this.getRankList()
    }

    /**
     * Called after each successful task-list load. It rebinds the tabs and the listener, picks the
     * index to select, and renders that config.
     */
    private fun setSelectSubjectData(topicChallengeBean: TopicChallengeBean) {
        selectSubject = topicChallengeBean
        findViewById<TimeTaskTabView>(R.id.tab_view).setData(topicChallengeBean.configs)
        findViewById<TimeTaskTabView>(R.id.tab_view)
            .setOnItemCheckedListener(object :
                BaseHorizontal.OnItemCheckedListener<Configs> {
                override fun onItemChecked(
                    index: Int,
                    data: Configs
                ) {
                    // Stores the clicked tab so the next reload in setSelectSubjectData keeps it
                    // instead of falling back to the intent's config.
                    selectIndex = index
                    data?.run {
                        setSelectConfigData(this)
                    }
                }
            })

        val mChallengeTaskBean =
            intent.getSerializableExtra("mChallengeTaskBean") as ChallengeTaskBean?

        for (i in topicChallengeBean.configs.indices) {
            // The intent's configSubId is matched against each config id. It only takes effect
            // while selectIndex is still -1, that is, on the first load without a tab click.
            if (mChallengeTaskBean != null
                && mChallengeTaskBean.configSubId == topicChallengeBean.configs[i].id
            ) {
                if (selectIndex == -1) {
                    selectIndex = i
                }
            }
        }

        // No intent bean and no match falls back to the first config.
        if (selectIndex == -1) {
            selectIndex = 0
        }

        // Renders the chosen config directly and then moves the tab highlight to the same index.
        setSelectConfigData(topicChallengeBean.configs[selectIndex])
        findViewById<TimeTaskTabView>(R.id.tab_view)
            .setSelectIndex(selectIndex)

    }

    override fun onStart() {
        super.onStart()
        // Resumes auto-scrolling while the activity is visible. onStop pauses it when the activity
        // is not.
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.start()
    }

    override fun onStop() {
        super.onStop()
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.stop()
    }

    /**
     * The rule text shows the energy cost of whichever config is currently selected.
     */
    private fun showRollNoticeDialog() {
        CommonAlert2Dialog.getBuilder()
            .setTitle("规则")
            .setInfo("1、点击开始挑战，需要有${selectConfig?.inEnergy}个能量值才能挑战\n" +
                    "2、听课时长及做题（除速记本做题）都算学习时长，具体计算以系统为准\n" +
                    "3、24小时内学习时长达到对应时间即可挑战成功获得对应奖励\n" +
                    "4、不能同时参与每个任务，需上次挑战结束后再参加下一个任务\n" +
                    "5、做题挑战每周更新一次，已完成的挑战可再次参加，若挑战失败，不限制参加次数")
            .build()
            .show(supportFragmentManager, "showRollNoticeDialog")
    }

    /**
     * After the user confirms, it shows a loading dialog and submits the topic's configId with the
     * selected config id. Success reloads the whole task list so the status panels refresh, and
     * failure shows the returned message.
     */
    private fun startChallengeClick() {
        CommonAlert2Dialog.getBuilder()
            .setButtonText("我要挑战")
            .setInfo("确定花${selectConfig?.inEnergy}能量参与挑战？")
            .setOnConfirmClickListener {
                it.dismiss()
                showLoadingDialog()
                DataManager.getInstance().learnTimeCheckAndAdd(
                    selectSubject?.configId,
                    selectConfig?.id
                ).subscribe(object : DataHelper.OnResultListener<Void> {
                    override fun onSuccess(response: BaseResponse<Void>) {
                        dismissLoadingDialog()
                        // The reload keeps selectIndex, so the same tab is re-rendered with its
                        // new status and then its rank list is refetched.
                        getTopicChallengeTaskList()
                    }

                    override fun onFail(
                        code: Int?,
                        message: String?
                    ) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
            }
            .build()
            .show(supportFragmentManager, "startChallengeClick")
    }

    /**
     * A failed request is treated as an empty rank list, so the plain list shows its empty view
     * instead of stale rows.
     */
    fun getRankList() {
        DataManager.getInstance().selectRankList(selectSubject?.configId, selectConfig?.id)
            .subscribe(object :
                DataHelper.OnResultListener<List<RankListBean>> {
                override fun onSuccess(response: BaseResponse<List<RankListBean>>) {
                    setRankData(response.data)
                }

                override fun onFail(
                    code: Int?,
                    message: String?
                ) {
                    setRankData(null)
                }
            })
    }

    /**
     * Called from initView and after a successful challenge start. On failure it only shows a
     * toast, so whatever the screen showed before stays as it was.
     */
    fun getTopicChallengeTaskList() {
        DataManager.getInstance().learnTimeChallengeTaskList()
            .subscribe(object :
                DataHelper.OnResultListener<TopicChallengeBean> {
                override fun onSuccess(response: BaseResponse<TopicChallengeBean>) {
                    setSelectSubjectData(response.data)
                }

                override fun onFail(
                    code: Int?,
                    message: String?
                ) {
                    showToast(message)
                }
            })
    }

    companion object {
        /**
         * Starts the activity itself rather than returning an Intent. The bean is attached only
         * when it is non-null, under the key that setSelectSubjectData reads back.
         */
        fun newIntent(
            context: Context,
            mChallengeTaskBean: ChallengeTaskBean?
        ) {
            val intent = Intent(context, StudyTimeChallengeActivity::class.java)
            mChallengeTaskBean?.run {
                intent.putExtra("mChallengeTaskBean", mChallengeTaskBean as Serializable)
            }
            context.startActivity(intent)
        }
    }
}
