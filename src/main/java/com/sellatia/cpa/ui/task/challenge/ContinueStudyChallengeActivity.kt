/*
 * Runs the continuous-study challenge screen. It fetches the challenge detail, then draws the
 * group layout when challengerInfo.type is 2 and the single layout otherwise, choosing panels,
 * texts and buttons by challengerInfo.status. Continue and end actions show a loading dialog and,
 * on success, fetch the detail again, so the whole screen is redrawn through setSelectSubjectData.
 * Each draw also requests a rank list, which setRankData loads into one list shared by two
 * adapters: an auto-scrolling list for more than six entries, a plain list otherwise. While a
 * group is at status 0, a one-second Timer counts down the team-up time; it is cancelled when
 * restarted and in onDestroy.
 */
package com.sellatia.cpa.ui.task.challenge

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.challenge.ContinueChallengeBean
import com.sellatia.cpa.mvp.bean.task.challenge.RankListBean
import com.sellatia.cpa.ui.my.honor.ShareSingleHonorActivity
import com.sellatia.cpa.ui.topic.TopicActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonAlert2Dialog
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.widget.autoscrollrv.AutoScrollAdapter
import com.sellatia.cpa.widget.autoscrollrv.AutoScrollRecyclerView
import com.sellatia.cpa.widget.task.ContinueStudyTargetProgressView
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

/**
 * 连续学习挑战
 */
class ContinueStudyChallengeActivity : BaseActivity() {

    /**
     * Plain vertical rank list adapter, visible when the rank list has six entries or fewer.
     */
    var adapterNormal: EmptyAdapter<RankListBean>? = null
    /**
     * Auto-scrolling rank list adapter, visible when there are more than six entries; it is handed
     * the same listDataRank as adapterNormal.
     */
    var adapterAuto: AutoScrollAdapter<RankListBean>? = null
    /**
     * Remaining team-up time in seconds; set by showCountDownTime and lowered by one on each timer
     * tick.
     */
    var countDownTime: Long = 0
    /**
     * Backing list for both rank adapters; created in initRVView, which must run before
     * setRankData because setRankData dereferences it with !!.
     */
    var listDataRank: MutableList<RankListBean>? = null
    /**
     * Latest challenge detail, stored by setSelectSubjectData so the start-challenge dialogs can
     * read backChallengeConfig.inEnergy from it.
     */
    var mContinueChallengeBean: ContinueChallengeBean? = null
    /**
     * Countdown timer; showCountDownTime cancels any previous instance before creating a new one,
     * so repeated redraws never leave two timers lowering countDownTime.
     */
    var timer: Timer? = null

    /**
     * Replaces the countdown text with the finished label; reached when a tick finds no time left,
     * or when showGroupChallenge finds the deadline already passed.
     */
    internal fun showCountDownOver() {
        findViewById<TextView>(R.id.tv_group_time)?.text = "组队已结束"
    }

    /**
     * Starts a per-second countdown from time seconds, showing it as HH:MM:SS in tv_group_time.
     */
    private fun showCountDownTime(time : Long){
        this.countDownTime = time

        // Each detail refresh redraws the group view and calls this again, so the old timer must
        // stop first; otherwise two tasks would lower the same countDownTime twice a second.
        timer?.cancel()
        // The second argument makes the timer thread a daemon, so it does not keep the process
        // alive on its own.
        timer = Timer(TopicActivity.TOPICTIMER, true)
        // counts the remaining team-up time down once per second
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so both the counter change and the
                // view update are posted to the UI thread.
                runOnUiThread {
                    if (countDownTime > 0) {
                        // The counter is lowered before formatting. For example, time 3725 shows
                        // 3724 on the first tick, which gives 1 h, 2 min, 4 s and the text
                        // "01:02:04".
                        countDownTime--
                        val hours = countDownTime / 3600
                        val minutes = countDownTime % 3600 / 60
                        val seconds = countDownTime % 60
                        findViewById<TextView>(R.id.tv_group_time)?.text =
                                String.format("%02d:%02d:%02d", hours, minutes, seconds)
                    } else {
                        // Once the counter is at zero, the timer stops itself and shows the
                        // finished label.
                        timer?.cancel()
                        showCountDownOver()
                    }
                }
            }
        }, 0, 1000)

    }

    /**
     * Asks before cancelling a team-up. The left button's listener is empty, and the right button
     * is handled by CancelGroupClickListener, which receives this activity.
     */
    private fun cancelGroup(data : ContinueChallengeBean){
        CommonConfirmDialog.getBuilder()
                .setLeftButtonColor(R.color.text_black)
                .setLeftButtonText("取消")
                .setLeftButtonOnClick(View.OnClickListener { })
                .setRightButtonColor(R.color.text_yellow)
                .setRightButtonText("确定")
                .setRightButtonOnClick(CancelGroupClickListener(this))
                .setTitle("取消组队")
                .setInfo("取消后，其他人将不能参加本次组队挑战")
                .build()
                .show(supportFragmentManager, "cancelGroup")
    }

    /**
     * Confirms continuing to the next stage. The type-2 (group) and other branches differ only in
     * their texts; both dismiss the dialog and then call doContinueChallenge.
     */
    private fun continueChallenge(data: ContinueChallengeBean){
        if(data != null && data.challengerInfo != null && data.challengerInfo.type == 2){
            CommonAlert2Dialog.getBuilder()
                    .setTitle("确定继续挑战，坚持学习，我为我骄傲！")
                    .setInfo("继续挑战，队友也将和我一起继续学习")
                    .setButtonText("确定")
                    .setOnConfirmClickListener {
                        it.dismiss()
                        doContinueChallenge(data)
                    }
                    .build()
                    .show(supportFragmentManager, "continueChallenge")
        }else{
            CommonAlert2Dialog.getBuilder()
                    .setTitle("继续挑战")
                    .setInfo("能量值将累计到下一阶段，达到下一阶段目标，可获得对应能量值；若未达到，奖励将取消")
                    .setButtonText("确定")
                    .setOnConfirmClickListener {
                        it.dismiss()
                        doContinueChallenge(data)
                    }
                    .build()
                    .show(supportFragmentManager, "continueChallenge")
        }
    }

    /**
     * Sends the continue request for challengerInfo.id under a loading dialog. On success the
     * detail is fetched again, so the status-driven panels are redrawn. On failure the server
     * message is toasted and the screen stays as it was.
     */
    private fun doContinueChallenge(data: ContinueChallengeBean){
        showLoadingDialog()
        DataManager.getInstance().continueChallenge(data.challengerInfo.id)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    override fun onSuccess(response: BaseResponse<Void?>) {
                        dismissLoadingDialog()
                        getContinuousChallengeDetail()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }
    /**
     * Sends the end request for challengerInfo.id, using the same loading, reload-on-success and
     * toast-on-failure flow as doContinueChallenge.
     */
    private fun doEndChallenge(data : ContinueChallengeBean){
        showLoadingDialog()
        DataManager.getInstance().endChallenge(data.challengerInfo.id)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    override fun onSuccess(response: BaseResponse<Void?>) {
                        dismissLoadingDialog()
                        getContinuousChallengeDetail()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        dismissLoadingDialog()
                    }
                })
    }

    /**
     * Confirms ending the challenge. In the group case (type 2) the button roles are reversed:
     * confirm only closes the dialog, and the cancel button is the one that calls doEndChallenge.
     */
    private fun endChallenge(data : ContinueChallengeBean){
        if(data != null && data.challengerInfo != null && data.challengerInfo.type == 2){
            CommonAlert2Dialog.getBuilder()
                    .setTitle("放弃继续挑战，组队挑战将结束~\n要不要和队友协商一下？")
                    .setButtonText("和队友商量下")
                    .setButtonCancelText("确定结束任务")
                    .setOnConfirmClickListener {
                        it.dismiss()
                    }
                    .setOnCancelClickListener {
                        it.dismiss()
                        doEndChallenge(data)
                    }
                    .build()
                    .show(supportFragmentManager, "endChallenge")
        }else{

            // The day count is the current user's continuousDay, found by matching userId against
            // MyApplication.context.userID; it stays 0 when there are no task users or no match.
            var day = 0
            if(data.challengerInfo != null && data.challengerInfo.taskUsers != null && !data.challengerInfo.taskUsers.isEmpty()){
                for(taskUserBean in data.challengerInfo.taskUsers){
                    if(taskUserBean.userId == MyApplication.context.userID){
                        day = taskUserBean.continuousDay
                    }
                }
            }

            // The energy shown is backEnergy of the config whose day equals that count; with no
            // matching config it stays 0. For example, day 7 with a config for day 7 and
            // backEnergy 30 shows 30.
            var energy  = 0
            for(configs in data.challengeConfig.configs){
                if(configs.day == day){
                    energy = configs.backEnergy
                }
            }

            // In the single case, confirm ends the challenge and cancel only closes the dialog.
            CommonAlert2Dialog.getBuilder()
                    .setTitle("放弃继续挑战，您将获得${energy}能量值,挑战结束")
                    .setButtonText("确定结束")
                    .setButtonCancelText("考虑一下")
                    .setOnConfirmClickListener {
                        it.dismiss()
                        doEndChallenge(data)
                    }
                    .setOnCancelClickListener {
                        it.dismiss()
                    }
                    .build()
                    .show(supportFragmentManager, "endChallenge")
        }
    }

    /**
     * Builds both rank adapters over the same listDataRank and attaches them to their
     * RecyclerViews. Called from initView before the first detail request, so the list exists
     * before any setRankData call.
     */
    private fun initRVView(){
        listDataRank = ArrayList()
        this.adapterNormal = object : EmptyAdapter<RankListBean>(
                this,
                R.layout.item_challenge_task_continue_day,
                listDataRank
        ) {
            // Binds one rank row: VIP badge when isVip is 1, name, avatar and continuous day
            // count. Rows with 15 or more days get orange name and study-time texts; others get
            // black and gray. Both colours are always set, so a recycled row never keeps the
            // previous item's colour.
            override fun convert(holder: ViewHolder, item: RankListBean, position: Int) {
                val tvName = holder?.getView<TextView>(R.id.tv_name)
                val tvVip = holder?.getView<View>(R.id.iv_vip)

                val uavAvatar = holder?.getView<UserAvatarView>(R.id.uav_rank)
                val tvTime = holder?.getView<TextView>(R.id.tv_time)

                val tvStudyTime_1 = holder?.getView<TextView>(R.id.tv_study_time_f)
                val tvStudyTime_2 = holder?.getView<TextView>(R.id.tv_study_time_b)

                if(item.isVip == 1){
                    tvVip?.visibility = View.VISIBLE
                }else{
                    tvVip?.visibility = View.GONE
                }

                tvName?.text = item.userName
                uavAvatar?.setUserLogoUrl(item.avatar)
                tvTime?.text ="${item.continuousDay}"

                if(item.continuousDay >= 15){
                    tvName?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_orange))
                    tvStudyTime_1?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_orange))
                    tvStudyTime_2?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_orange))
                }else{
                    tvName?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_black))
                    tvStudyTime_1?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_gray))
                    tvStudyTime_2?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_gray))
                }
            }
        }
        // An empty-state layout is shown when listDataRank has no entries; the conversion callback
        // does nothing.
        this.adapterNormal?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView { })
        findViewById<RecyclerView>(R.id.rv_normal)?.adapter = adapterNormal
        findViewById<RecyclerView>(R.id.rv_normal)?.layoutManager = RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)


        this.adapterAuto = object : AutoScrollAdapter<RankListBean>(
                R.layout.item_challenge_task_continue_day,
                listDataRank
        ) {
            // Same row binding as adapterNormal, written against BaseViewHolder because
            // AutoScrollAdapter uses a different holder type; keep the two in step when the row
            // layout changes.
            override fun convert(helper: BaseViewHolder, item: RankListBean) {

                val tvName = helper?.getView<TextView>(R.id.tv_name)
                val tvVip = helper?.getView<View>(R.id.iv_vip)

                val uavAvatar = helper?.getView<UserAvatarView>(R.id.uav_rank)
                val tvTime = helper?.getView<TextView>(R.id.tv_time)

                val tvStudyTime_1 = helper?.getView<TextView>(R.id.tv_study_time_f)
                val tvStudyTime_2 = helper?.getView<TextView>(R.id.tv_study_time_b)

                if(item.isVip == 1){
                    tvVip?.visibility = View.VISIBLE
                }else{
                    tvVip?.visibility = View.GONE
                }

                tvName?.text = item.userName
                uavAvatar?.setUserLogoUrl(item.avatar)
                tvTime?.text ="${item.continuousDay}"

                if(item.continuousDay >= 15){
                    tvName?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_orange))
                    tvStudyTime_1?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_orange))
                    tvStudyTime_2?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_orange))
                }else{
                    tvName?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_black))
                    tvStudyTime_1?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_gray))
                    tvStudyTime_2?.setTextColor(ContextCompat.getColor(this@ContinueStudyChallengeActivity,R.color.text_gray))
                }
            }
        }
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.adapter = adapterAuto
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.layoutManager = LinearLayoutManager(this)
        // Starting with an empty list sets the initial visibility (plain list with its empty view,
        // auto-scroll hidden and stopped) before any rank data arrives.
        setRankData(null)
    }

    /**
     * Fades the top background in as the page scrolls. Alpha is scrollY divided by 200 dp in
     * pixels, capped at 1. For example, if 200 dp is 600 px, scrollY 300 gives alpha 0.5.
     */
    private fun initScrollView(){
        findViewById<NestedScrollView>(R.id.scroll_view)?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if(scrollY > AppUtils.dp2px(this, 200f)){
                findViewById<View>(R.id.v_top_bg)?.alpha = 1f
            }else{
                val alpha  = scrollY.toFloat() / AppUtils.dp2px(this, 200f)
                findViewById<View>(R.id.v_top_bg)?.alpha = alpha
            }

        })

    }

    /**
     * Opens the invite page for this team-up, passing a page address built from challengerInfo.id.
     */
    private fun sendInvite(data: ContinueChallengeBean){
        val url:String = "https://h5.teamtask.example/teamTask?examType=3&id=${data.challengerInfo.id}"
        InviteJoinGroupActivity.newIntent(this, url)
    }

    /**
     * Replaces the shared rank list with list (a null or empty list leaves it empty), switches
     * between the auto-scroll and plain views, and notifies both adapters. Both must be notified
     * because they read the same list.
     */
    private fun setRankData(list:List<RankListBean>?){
        listDataRank?.clear()
        if(list != null && !list.isEmpty()){
            listDataRank?.addAll(list)
        }
        // More than six entries, for example seven, shows and starts the auto-scroll view. Six or
        // fewer stop and hide it and show the plain list.
        if(this.listDataRank!!.size > 6) {
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_normal)?.visibility = View.GONE
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.start()
        }else {
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.stop()
            findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_normal)?.visibility = View.VISIBLE
        }

        this.adapterAuto?.notifyDataSetChanged()
        this.adapterNormal?.notifyDataSetChanged()

    }

    /**
     * Entry point for every fresh detail: stores the bean, draws the group or single layout by
     * challengerInfo.type, and rebinds the two start buttons.
     */
    private fun setSelectSubjectData(data: ContinueChallengeBean) {
        this.mContinueChallengeBean = data

        if(data.challengerInfo != null && data.challengerInfo.type == 2) {
            showGroupChallenge(data)
        }else {
            showSingleChallenge(data)
        }

        findViewById<LinearLayout>(R.id.ll_challenge_group)?.setOnClickListener { startGroupChallengeClick() }
        findViewById<LinearLayout>(R.id.ll_challenge_single)?.setOnClickListener { startSingleChallengeClick() }

    }

    /**
     * Fills the two team-member slots from taskUsers[0] and taskUsers[1]. The study-day rows are
     * shown only when challengerInfo exists and its status is not 0.
     */
    private fun setUserInfo(data: ContinueChallengeBean) {

        if(data.challengerInfo != null && data.challengerInfo.status != 0){
            findViewById<LinearLayout>(R.id.ll_user_study_1)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_user_study_2)!!.visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.ll_user_study_1)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_user_study_2)!!.visibility = View.GONE
        }

        // If the first member cannot be read (null challengerInfo or taskUsers, or an empty list),
        // the exception is only logged and the first slot keeps its previous content.
        try {
            val taskUserBean = data.challengerInfo.taskUsers[0]
            findViewById<UserAvatarView>(R.id.uav_rank_1)?.setUserLogoUrl(taskUserBean.avatar)
            findViewById<TextView>(R.id.tv_user_name_1)?.text = taskUserBean.userName
            if(taskUserBean.isVip == 1){
                findViewById<ImageView>(R.id.iv_vip_1)?.visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.iv_vip_1)?.visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_user_study_day_1)?.text ="${taskUserBean.continuousDay}"
        }catch (e : Exception){
            e.printStackTrace()
        }


        // If there is no second member, the catch block shows a gray placeholder avatar and hides
        // the second slot's VIP badge, day count and name.
        try {
            val taskUserBean_2 = data.challengerInfo.taskUsers[1]
            findViewById<UserAvatarView>(R.id.uav_rank_2)?.setUserLogoUrl(taskUserBean_2.avatar)
            findViewById<TextView>(R.id.tv_user_name_2)?.text = taskUserBean_2.userName

            if(taskUserBean_2.isVip == 1){
                findViewById<ImageView>(R.id.iv_vip_2)?.visibility = View.VISIBLE
            }else{
                findViewById<ImageView>(R.id.iv_vip_2)?.visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_user_study_day_2)?.text ="${taskUserBean_2.continuousDay}"
        }catch (e : Exception){
            e.printStackTrace()
            findViewById<UserAvatarView>(R.id.uav_rank_2)?.setUserLogoRes(R.drawable.shape_ova_gray)
            findViewById<ImageView>(R.id.iv_vip_2)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_user_study_day_2)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_user_name_2)?.visibility = View.GONE
        }


    }

    /**
     * Opens the group honour share screen with the badge data and the full challenge detail.
     */
    private fun shareGroupHoner(data: ContinueChallengeBean){
        ShareGroupHonorActivity.newIntent(this, data.cusBadgeUserDTO, data)
    }

    /**
     * Opens the single honour share screen with only the badge data.
     */
    private fun shareHoner(data : ContinueChallengeBean){
        ShareSingleHonorActivity.newIntent(this, data.cusBadgeUserDTO)
    }

    /**
     * Draws the group layout. It first hides the single frame, the start panel and every status
     * panel, then reveals only those for the current status; this reset matters because the method
     * runs again after each refresh, and panels from an earlier status would otherwise stay
     * visible.
     */
    private fun showGroupChallenge(data: ContinueChallengeBean) {
        findViewById<LinearLayout>(R.id.ll_group)?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_single)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.GONE
        findViewById<View>(R.id.v_interval)?.visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_group_fail)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_group_success)?.visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_invite)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_send_study_notice)?.visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_group_all_success)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_group_end)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_group_cancel)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_group_team_fail)?.visibility = View.GONE

        findViewById<TextView>(R.id.tv_group_time)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.ll_user)?.visibility = View.VISIBLE

        findViewById<ContinueStudyTargetProgressView>(R.id.cst_progress)?.setProgressData(data)

        // The current user's continuousDay is found by userId; it stays 0 when there is no match.
        // Later branches use it to look up configs and to choose between day < 15 and completed
        // layouts.
        var day = 0
        if(data.challengerInfo != null && data.challengerInfo.taskUsers != null && !data.challengerInfo.taskUsers.isEmpty()){
            for(taskUserBean in data.challengerInfo.taskUsers){
                if(taskUserBean.userId == MyApplication.context.userID){
                    day = taskUserBean.continuousDay
                }
            }
        }

        setUserInfo(data)

        findViewById<TextView>(R.id.tv_join_number)?.text = "已有 ${data.challengerNum}人参与挑战"

        // At status 0 the team-up deadline is createTime plus 24 hours, in seconds, minus the
        // current server time. For example, created at 1,000,000 s and now 1,050,000 s gives
        // 1,086,400 − 1,050,000 = 36,400 s left, passed to the countdown.
        if(data.challengerInfo != null && data.challengerInfo.status == 0){
            val days = (data.challengerInfo.createTime / 1000 + 24 * 60 * 60) - (data.currentTime / 1000)
            if(days > 0){
                showCountDownTime(days)
            }else{
                showCountDownOver()
            }
        }else{
            findViewById<TextView>(R.id.tv_group_time)?.text = "${data.challengerInfo?.beginDate}组队成功"
        }

        // Each status reveals its own panels. No branch applies when status is null or outside
        // 0–6, so only the common views stay visible.
        when(data.challengerInfo?.status){
            0 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_invite)?.visibility = View.VISIBLE
            }
            1 ->{
                // jin xing zhong
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_send_study_notice)?.visibility = View.VISIBLE
                // isNotice 0 shows the active send-reminder style. Any other value shows the
                // already-sent style, and the click listener below then does nothing.
                if(data.isNotice == 0){
                    findViewById<TextView>(R.id.tv_send_study_notice)?.setBackgroundResource(R.mipmap.pic_send_invite)
                    findViewById<TextView>(R.id.tv_send_study_notice)?.text = "给队友发送学习提醒"

                }else{
                    findViewById<TextView>(R.id.tv_send_study_notice)?.setBackgroundResource(R.mipmap.pic_cannot_send_invite)
                    findViewById<TextView>(R.id.tv_send_study_notice)?.text = "已提醒队友学习"
                }
            }
            2 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                //下一日按钮选择
                findViewById<LinearLayout>(R.id.ll_group_success)?.visibility = View.VISIBLE

                // The group reward is backEnergy multiplied by groupBackRate for the config
                // matching day, for example 10 × 2 = 20. configId records that config's index so
                // the next stage can be read at configId + 1.
                var energy = 0
                var configId = 0
                for (index in 0 until data.challengeConfig.configs.size) {
                    val configDay = data.challengeConfig.configs.get(index)
                    if(configDay.day == day){
                        energy = configDay.backEnergy * configDay.groupBackRate
                        configId = index
                    }
                }

                findViewById<TextView>(R.id.tv_group_success_back_energy)?.text = "恭喜获得翻倍奖励${energy}能量值"

                // Only the user matching taskUsers[0] (compared with appModel.userID) sees the
                // continue buttons and the next-stage hint. Other members see a waiting message.
                if(data.challengerInfo.taskUsers[0].userId == appModel.userID){
                    findViewById<LinearLayout>(R.id.ll_continue)?.visibility = View.VISIBLE

                    // The hint is written only when a later config exists. For example, with
                    // config days 3, 7, 15 and day 3, configId is 0, the next day is 7, and the
                    // hint says 4 days remain. With no match, configId stays 0, so the hint uses
                    // the second config.
                    if(data.challengeConfig.configs.size > configId + 1) {
                        val configDay = data.challengeConfig.configs.get(configId + 1)
                        val dayLeft = configDay.day - day
                        findViewById<TextView>(R.id.tv_group_success_info)?.text = "再坚持${dayLeft}天可以获得${configDay.backEnergy}x2倍能量，\n王者不会轻易说“不”"
                    }
                }else{
                    findViewById<LinearLayout>(R.id.ll_continue)?.visibility = View.GONE
                    findViewById<TextView>(R.id.tv_group_success_info)?.text = "等待队长确定下一步继续挑战或结束挑战；\n赶紧联系队长让他选择吧~"
                }

            }
            3 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                //失败
                findViewById<LinearLayout>(R.id.ll_group_fail)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE
                // Status 3 reads both taskUsers[0] and taskUsers[1] directly, outside any try
                // block.
                val userDTO_one = data.challengerInfo.taskUsers[0]
                val userDTO_two = data.challengerInfo.taskUsers[1]

                val infoUserName:String
                // The member with fewer continuous days is named in the message, for example 5
                // against 3 names the second member; equal counts name both.
                if(userDTO_one.continuousDay > userDTO_two.continuousDay){
                    infoUserName = userDTO_two.userName
                }else if(userDTO_one.continuousDay < userDTO_two.continuousDay){
                    infoUserName = userDTO_one.userName
                }else{
                    infoUserName = "${userDTO_one.userName}、${userDTO_two.userName}"
                }

                findViewById<TextView>(R.id.tv_group_fail_info)?.text = "$infoUserName,${data.challengerInfo.endDate}日未坚持学习"
            }
            4 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                // Below 15 days, ll_group_end shows the reward for the matching config, worded for
                // taskUsers[0] or for the other member. At 15 or more, ll_group_all_success shows
                // the reward, and the badge image from cusBadgeUserDTO.medalLight is loaded with
                // Glide.
                if(day < 15) {
                    findViewById<LinearLayout>(R.id.ll_group_end)?.visibility = View.VISIBLE
                    for(configDay in data.challengeConfig.configs){
                        if (configDay?.day == day) {
                            if(data.challengerInfo.taskUsers[0].userId == appModel.userID){
                                findViewById<TextView>(R.id.tv_group_end_info)?.text = "${data.challengerInfo.endDate} " +
                                        "你成功挑战“连续学习${day}天”," +
                                        "\n获得${configDay.backEnergy}x${configDay.groupBackRate}倍能量值"
                            }else{
                                findViewById<TextView>(R.id.tv_group_end_info)?.text = "${data.challengerInfo.endDate} " +
                                        "你的队友放弃继续挑战，组队挑战结束；" +
                                        "\n你将获得${configDay.backEnergy}x${configDay.groupBackRate}倍能量值"
                            }

                        }
                    }
                }else{
                    findViewById<LinearLayout>(R.id.ll_group_all_success)?.visibility = View.VISIBLE
                    for(configDay in data.challengeConfig.configs){
                        if(configDay?.day == day){
                            findViewById<TextView>(R.id.tv_group_all_success_info)?.text = "恭喜完成15天连续学习挑战任务，\n获得${configDay.backEnergy}x${configDay.groupBackRate}倍能量值"
                        }
                    }

                    Glide.with(this)
                            .load(data.cusBadgeUserDTO.medalLight)
                            .into(findViewById<ImageView>(R.id.iv_group_honer))

                }
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE
            }
            // Statuses 5 and 6 hide the team-up time and member row, show the start panel, and
            // report challengeConfig.inEnergy in their own panel.
            5 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_group_cancel)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_group_time)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.ll_user)?.visibility = View.GONE

                findViewById<TextView>(R.id.tv_group_cancel_info)?.text = "系统已退回${data.challengeConfig.inEnergy}能量值"
            }
            6 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_group_time)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.ll_user)?.visibility = View.GONE

                //组队失败
                findViewById<LinearLayout>(R.id.ll_group_team_fail)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_group_team_fail_info)?.text = "系统已退回${data.challengeConfig.inEnergy}能量值"
            }
        }

        // Listeners are set on every redraw, so each captures the latest data. Views hidden by the
        // current status keep listeners but cannot be tapped.
        findViewById<LinearLayout>(R.id.ll_send_invite)?.setOnClickListener {
            sendInvite(data)
        }

        findViewById<TextView>(R.id.tv_cancel_invite)?.setOnClickListener {
            cancelGroup(data)
        }

        findViewById<TextView>(R.id.tv_end_challenge)?.setOnClickListener {
            endChallenge(data)
        }

        findViewById<TextView>(R.id.tv_continue_challenge)?.setOnClickListener {
            continueChallenge(data)
        }

        findViewById<TextView>(R.id.tv_send_study_notice)?.setOnClickListener {
            if(data.isNotice == 0) {
                showSendNotice()
            }
        }

        findViewById<TextView>(R.id.tv_group_share_honer)?.setOnClickListener {
            shareGroupHoner(data)
        }

        // Group layouts request rank type 2; showSingleChallenge requests type 1.
        getRankList(2)
    }

    /**
     * Shows the fixed rules text; it is opened from tv_notice, bound in initView.
     */
    private fun showRollNoticeDialog(){
        CommonAlert2Dialog.getBuilder()
                .setTitle("规则")
                .setInfo("1、投入能量值即可参与挑战\n" +
                        "2、每天听课、有做题记录都视为完成挑战\n" +
                        "3、挑战到对应关卡，可以选择“继续挑战”还是“退出挑战”；退出挑战将带着对应的奖励离开；继续挑战，奖励将累积到下一关卡，达到下一关可获得对应能量值，若未达到，奖励将取消\n" +
                        "4、若是奖励当天未选择下一步操作，则系统自动执行“结束挑战”任务\n" +
                        "5、2人组团挑战，邀请好友参与挑战活动，组团成功后，达到挑战天数，可以获得翻倍奖励")
                .build()
                .show(supportFragmentManager, "showRollNoticeDialog")
    }

    /**
     * Fetches from the server through bindwxgetUuid, with the result handled by
     * SendNoticeResultListener, which receives this activity.
     */
    private fun showSendNotice(){

        DataManager.getInstance().bindwxgetUuid()
            .subscribe(SendNoticeResultListener(this))

    }

    /**
     * Shows a confirm dialog with the given styled text; the send button is handled by
     * SendNoticeDialogClickListener, which receives this activity.
     */
    internal fun showSendNoticeDialog(info:SpannableStringBuilder){
        CommonConfirmDialog.getBuilder()
                .setLeftButtonColor(R.color.text_black)
                .setLeftButtonText("取消")
                .setLeftButtonOnClick(View.OnClickListener { })
                .setRightButtonColor(R.color.text_yellow)
                .setRightButtonText("发送")
                .setRightButtonOnClick(SendNoticeDialogClickListener(this))
                .setInfo(info)
                .build()
                .show(supportFragmentManager,"showSendNotice")
    }

    /**
     * Draws the single layout. It hides the group container, the start panel and every single
     * status panel before revealing those for challengerInfo.status, so a redraw never shows
     * panels left over from an earlier status.
     */
    private fun showSingleChallenge(data: ContinueChallengeBean) {
        findViewById<FrameLayout>(R.id.fl_single)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_group)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_status_fail)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_success)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_all_success)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status_ing)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_single_choose)?.visibility = View.GONE
        findViewById<View>(R.id.v_interval)?.visibility = View.GONE

        findViewById<ContinueStudyTargetProgressView>(R.id.cst_progress)?.setProgressData(data)
        findViewById<TextView>(R.id.tv_join_number)?.text = "已有 ${data.challengerNum}人参与挑战"

        // Same lookup as in showGroupChallenge: the current user's continuousDay, or 0 when there
        // is no match.
        var day = 0
        if(data.challengerInfo != null && data.challengerInfo.taskUsers != null && !data.challengerInfo.taskUsers.isEmpty()){
            for(taskUserBean in data.challengerInfo.taskUsers){
                if(taskUserBean.userId == MyApplication.context.userID){
                    day = taskUserBean.continuousDay
                }
            }
        }

        // A null status (no challengerInfo, or a null status value) and status 0 both show only
        // the start panel.
        when(data.challengerInfo?.status){
            null ->{
                // 未开始
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE
            }
            0 ->{
                // 开始
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE
            }
            1 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                // ing
                findViewById<LinearLayout>(R.id.ll_status_ing)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_continue_study_day)?.text = "已经连续学习${day}天"
            }
            2 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                // single_choose
                findViewById<LinearLayout>(R.id.ll_single_choose)?.visibility = View.VISIBLE

                // The single reward is the matching config's backEnergy with no multiplier;
                // configId selects the next stage exactly as in the group status-2 branch.
                var energy = 0
                var configId = 0
                for (index in 0 until data.challengeConfig.configs.size) {
                    val configDay = data.challengeConfig.configs.get(index)
                    if(configDay.day == day){
                        energy = configDay.backEnergy
                        configId = index
                    }
                }
                findViewById<TextView>(R.id.tv_single_choose_back_energy)?.text = "恭喜获得奖励${energy}能量值"

                findViewById<LinearLayout>(R.id.ll_single_continue)?.visibility = View.VISIBLE

                if(data.challengeConfig.configs.size > configId + 1) {
                    val configDay = data.challengeConfig.configs.get(configId + 1)
                    val dayLeft = configDay.day - day
                    findViewById<TextView>(R.id.tv_single_choose_info)?.text = "再坚持${dayLeft}天可以获得${configDay.backEnergy}个能量，\n王者不会轻易说“不”"
                }

            }
            3 ->{
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE
                // fail
                findViewById<LinearLayout>(R.id.ll_status_fail)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE

                // With day above zero, the message names the day that was missed, for example day
                // 4 mentions the 5th day. With day 0 only the count is given.
                if(day > 0){
                    findViewById<TextView>(R.id.tv_fail_info)?.text = "${data.challengerInfo?.endDate}你连续学习${day}天，\n第${day + 1}天没有坚持学习，挑战失败"
                }else{
                    findViewById<TextView>(R.id.tv_fail_info)?.text = "${data.challengerInfo?.endDate}你连续学习${day}天，挑战失败"
                }

            }
            4 ->{
                findViewById<ConstraintLayout>(R.id.ll_start_challenge)?.visibility = View.VISIBLE
                findViewById<View>(R.id.v_interval)?.visibility = View.VISIBLE

                // With no config matching day, energy stays 0 in both the success and the
                // all-success text.
                var energy = 0
                for(configDay in data.challengeConfig.configs){
                    if(configDay.day == day){
                        energy = configDay.backEnergy
                    }
                }

                // Below 15 days shows the plain success panel. Otherwise the all-success panel
                // shows, with the badge from cusBadgeUserDTO.medalLight.
                if(day < 15) {
                    findViewById<LinearLayout>(R.id.ll_status_success)?.visibility = View.VISIBLE

                    findViewById<TextView>(R.id.tv_success_info)?.text = "${data.challengerInfo?.endDate}日挑战成功,获得${energy}个能量值"
                }
                else {
                    // all_success
                    findViewById<LinearLayout>(R.id.ll_status_all_success)?.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(data.cusBadgeUserDTO.medalLight)
                            .into(findViewById<ImageView>(R.id.iv_single_honor))
                    findViewById<TextView>(R.id.tv_all_success_info)?.text =
                            "恭喜完成${day}天连续学习挑战任务\n获得${energy}能量值"
                }
            }
        }


        findViewById<TextView>(R.id.tv_single_end_challenge)?.setOnClickListener{
            endChallenge(data)
        }

        findViewById<TextView>(R.id.tv_single_continue_challenge)?.setOnClickListener{
            continueChallenge(data)
        }

        findViewById<TextView>(R.id.tv_share_honer)?.setOnClickListener {
            shareHoner(data)
        }

        getRankList(1)
    }

    /**
     * Confirms a group start and shows the entry cost from backChallengeConfig.inEnergy of the
     * stored detail. The confirm action is handled by GroupChallengeDialogAction, which receives
     * this activity.
     */
    private fun startGroupChallengeClick() {
        CommonAlert2Dialog.getBuilder()
                .setTitle("确定花${mContinueChallengeBean?.backChallengeConfig?.inEnergy}能量邀请好友一起参与挑战？")
                .setButtonText("我要挑战")
                .setInfo("参与挑战，系统将会自动扣取${mContinueChallengeBean?.backChallengeConfig?.inEnergy}能量值；邀请成功后，每一关卡将获得翻倍奖励；若邀请失败，能量值将退回")
                .setOnConfirmClickListener(GroupChallengeDialogAction(this))
                .build()
                .show(supportFragmentManager, "startGroupChallengeClick")
    }

    /**
     * Confirms a single start with the same cost field; the confirm action is handled by
     * SingleChallengeDialogAction.
     */
    private fun startSingleChallengeClick() {
        CommonAlert2Dialog.getBuilder()
                .setButtonText("我要挑战")
                .setInfo("确定花${mContinueChallengeBean?.backChallengeConfig?.inEnergy}能量参与挑战？")
                .setOnConfirmClickListener(SingleChallengeDialogAction(this))
                .build()
                .show(supportFragmentManager, "startSingleChallengeClick")
    }

    /**
     * Uses ImmersionBar to pad cl_top_view below the status bar, with dark status-bar icons and a
     * white navigation bar.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(findViewById<ConstraintLayout>(R.id.cl_top_view))
                .navigationBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init()
    }

    /**
     * Order matters: adapters and listDataRank must exist before getContinuousChallengeDetail,
     * because its result leads to getRankList and then to setRankData.
     */
    override fun initView() {
        initScrollView()
        initRVView()
        findViewById<TextView>(R.id.tv_notice)?.setOnClickListener{
            showRollNoticeDialog()
        }
        getContinuousChallengeDetail()
    }

    override fun layoutId(): Int {
        return R.layout.activity_continue_study_challenge
    }

    /**
     * Left empty; the first fetch is started from initView.
     */
    override fun loadData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no further ticks post view updates after the activity is
        // destroyed.
        timer?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Auto-scroll runs only while the activity is started and is stopped again in onStop.
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.start()
    }

    override fun onStop() {
        super.onStop()
        findViewById<AutoScrollRecyclerView>(R.id.rv_auto_scroll)?.stop()
    }


    /**
     * Fetches the challenge detail. Success redraws everything through setSelectSubjectData;
     * failure only shows a toast and leaves the current screen.
     */
    fun getContinuousChallengeDetail() {
        DataManager.getInstance().continuousChallengeDetail()
                .subscribe(object : DataHelper.OnResultListener<ContinueChallengeBean> {
                    override fun onSuccess(response: BaseResponse<ContinueChallengeBean>) {
                        setSelectSubjectData(response.data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                })
    }

    /**
     * Loads rank records for type (1 single, 2 group, as called above). The response body is cast
     * to a list of RankListBean; on failure the rank list is emptied through setRankData(null).
     */
    fun getRankList(type: Int){
        DataManager.getInstance().continuousChallengeTaskSuccessRecords(type)
                .subscribe(object : DataHelper.OnResultListener<Any> {
                    override fun onSuccess(response: BaseResponse<Any>) {
                        setRankData(response.data as List<RankListBean>?)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        setRankData(null)
                    }
                 })
    }

}
