/*
 * Runs the task screen: a list of study tasks, energy views the user can collect, a ranking of
 * energy earned today, challenge cards and dialogs that each show once per stored flag. initView
 * wires the views and adapters and sends the popup-flag request. loadData sends four independent
 * requests, and their callbacks fill the backing lists or views. Collecting energy posts a collect
 * request, plays a fly-away animation, then refetches energy and ranking, so the screen is rebuilt
 * from the server rather than patched locally. State shared between callbacks lives in the fields:
 * the adapter lists, the last energy info, the challenge list, and the showBless888 flag that
 * gates both an icon and a one-time dialog.
 */
package com.sellatia.cpa.ui.task

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.dp
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.HomePagePopupsBean
import com.sellatia.cpa.mvp.bean.task.EnergyMainInfoBean
import com.sellatia.cpa.mvp.bean.task.EnergyRankBean
import com.sellatia.cpa.mvp.bean.task.TaskBean
import com.sellatia.cpa.mvp.bean.task.challenge.ChallengeTaskBean
import com.sellatia.cpa.ui.my.studycalender.StudyCalenderActivity
import com.sellatia.cpa.ui.my.studycalender.StudyCalenderOtherActivity
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.ui.task.challenge.ContinueStudyChallengeActivity
import com.sellatia.cpa.ui.task.challenge.StudyTimeChallengeActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.AdvShowPicDialog
import com.sellatia.cpa.util.dialog.CommonAlert2Dialog
import com.sellatia.cpa.util.dialog.TaskNoticeDialog
import com.sellatia.cpa.util.dialog.TaskPrayForDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.widget.study.StudyTaskView
import com.sellatia.cpa.widget.task.ChallengeTaskContinueView
import com.sellatia.cpa.widget.task.ChallengeTaskStudyTimeView
import com.sellatia.cpa.widget.task.ChallengeTaskTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_task.*

class TaskActivity : BaseActivity() {
    // Backing list handed to adapterTask. The adapter keeps this same list, so each load clears
    // and refills it in place and then notifies the adapter.
    var listDataTask: MutableList<TaskBean>? = null
    var adapterTask: EmptyAdapter<TaskBean>? = null
    // Backing list for adapterRank. It holds the first five server entries, or all of them after
    // the more button is tapped.
    var listDataRank: MutableList<EnergyRankBean.Data>? = null
    var adapterRank: EmptyAdapter<EnergyRankBean.Data>? = null
    // Last energy info applied by setHomeData; it is only written, in that method.
    var mEnergyMainInfoBean: EnergyMainInfoBean? = null
    // Challenge list in the order the server sent it, not the displayed order. It stays null until
    // the challenge request succeeds, and until then showChallengeDialog skips the challenge
    // prompts.
    var challengeTaskList: List<ChallengeTaskBean>? = null

    // Set from the popup request. It decides both whether iv_bless_888 is shown and whether
    // showChallengeDialog may open TaskPrayForDialog.
    var showBless888 = false

    override fun layoutId(): Int {
        return R.layout.activity_task
    }

    // The adapter lists created here are the ones the load callbacks later fill. The popup request
    // sent at the end is what sets showBless888.
    override fun initView() {
        initTaskView()
        initEnergyView()
        initRankView()
        initScrollView()
        uav_user.setUserLogoUrl(appModel.userInfo?.avatar)
        iv_calender.setOnClickListener {
            // Opens the calendar for the signed-in user's own id; rank rows open
            // StudyCalenderOtherActivity for other users instead.
            StudyCalenderActivity.newIntent(this@TaskActivity, appModel.userID)
        }
        tv_notice.setOnClickListener {
            showNoticeDialog()
        }
        cl_user.setOnClickListener {
            intentTo(EnergyRecordActivity::class.java)
        }
        uav_user.setDrawCircle(ContextCompat.getColor(this@TaskActivity, R.color.white))
        getIsShowBless88()
    }

    // The four requests have no ordering between them. Each callback updates only its own part of
    // the screen, and the failure callbacks leave that part unchanged.
    override fun loadData() {
        getStudyTaskList()
        getEnergyData()
        getRankList()
        getChallengeTaskView()
    }

    override fun initImmersionBar() {
        // ImmersionBar's titleBar pads cl_top_view by the status bar height so the header sits
        // below it; dark status-bar icons are chosen together with a white navigation bar.
        ImmersionBar.with(this).titleBar(cl_top_view).navigationBarColor(R.color.white)
                .statusBarDarkFont(true).init()
    }

    private fun initScrollView() {
        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > AppUtils.dp2px(this@TaskActivity, 400f)) {
                v_top_bg.alpha = 1f
                iv_back.setImageResource(R.mipmap.ic_back)
            } else {
                iv_back.setImageResource(R.mipmap.ic_task_back)
                val alpha = scrollY.toFloat() / (AppUtils.dp2px(this@TaskActivity, 400f))
                v_top_bg.alpha = alpha
            }
        })
    }

    private fun initRankView() {
        // Tabs appear only for a VIP user with a class id. Otherwise a single label is shown, and
        // selectRankType falls back to 1 because it checks the tab layout's visibility.
        if (appModel.isVip && appModel.userInfo?.vipInfo?.classId != null) {
            tv_all_rank.visibility = View.GONE
            tab_layout.visibility = View.VISIBLE
            val mTabEntities = ArrayList<CustomTabEntity>()
            mTabEntities.add(StudyPlanActivity.TabEntity("班级排行榜"))
            mTabEntities.add(StudyPlanActivity.TabEntity("全员排行榜"))
            tab_layout.setTabData(mTabEntities)
            tab_layout.currentTab = 0
            tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Refetches with the rank type of the newly selected tab; reselecting the
                    // current tab does nothing.
                    getRankList()
                }

                override fun onTabReselect(position: Int) {}
            })
        } else {
            tv_all_rank.visibility = View.VISIBLE
            tab_layout.visibility = View.GONE
        }
        listDataRank = ArrayList()
        adapterRank = object : EmptyAdapter<EnergyRankBean.Data>(this, R.layout.item_task_energy_ranking, listDataRank) {
            override fun convert(holder: ViewHolder, data: EnergyRankBean.Data, position: Int) {
                val tv_rank = holder.getView<TextView>(R.id.tv_rank)
                val tv_name = holder.getView<TextView>(R.id.tv_name)
                val tv_today_energy = holder.getView<TextView>(R.id.tv_today_energy)
                val uav_rank = holder.getView<UserAvatarView>(R.id.uav_rank)
                val iv_rank_title = holder.getView<ImageView>(R.id.iv_rank_title)
                val iv_vip = holder.getView<ImageView>(R.id.iv_vip)
                val v_randing_bg = holder.getView<View>(R.id.v_randing_bg)
                val iv_energy = holder.getView<ImageView>(R.id.iv_energy)
                // Rows are recycled, so every branch below sets text color, medal and visibility
                // explicitly. The first three rows get dark text, a medal and a colored band, and
                // later rows hide both.
                if (position < 3) {
                    tv_rank.setTextColor(ContextCompat.getColor(this@TaskActivity, R.color.text_black))
                } else {
                    tv_rank.setTextColor(ContextCompat.getColor(this@TaskActivity, R.color.text_gray))
                }
                iv_rank_title.visibility = View.VISIBLE
                v_randing_bg.visibility = View.VISIBLE
                if (position == 0) {
                    iv_rank_title.setImageResource(R.mipmap.ic_calendar_ranking_1)
                    v_randing_bg.setBackgroundColor(Color.parseColor("#FCE154"))
                } else if (position == 1) {
                    iv_rank_title.setImageResource(R.mipmap.ic_calendar_ranking_2)
                    v_randing_bg.setBackgroundColor(Color.parseColor("#E8E8E8"))
                } else if (position == 2) {
                    iv_rank_title.setImageResource(R.mipmap.ic_calendar_ranking_3)
                    v_randing_bg.setBackgroundColor(Color.parseColor("#E3BA89"))
                } else {
                    iv_rank_title.visibility = View.GONE
                    v_randing_bg.visibility = View.GONE
                }
                // The rank number comes from the adapter position, not from the server, so row 0
                // reads 1.
                tv_rank.text = "" + (position + 1)
                if (data.isVip == 1) {
                    iv_vip.visibility = View.VISIBLE
                } else {
                    iv_vip.visibility = View.GONE
                }
                uav_rank.setUserLogoUrl(data.avatar)
                tv_name.text = data.userName
                tv_today_energy.text = "今日获得能量值" + data.todayEnergyNum
                // Glide shows ic_task_rank_seed_empty when the seed image fails to load.
                Glide.with(this@TaskActivity).load(data.seedsImg).error(R.mipmap.ic_task_rank_seed_empty).into(iv_energy)
                holder.itemView.setOnClickListener {
                    StudyCalenderOtherActivity.newIntent(this@TaskActivity, data.userId)
                }
            }
        }
        adapterRank?.setEmptyView(R.layout.layout_empty_view) {
            it.setText(R.id.tv_empty, "暂无排行哦～")
            it.getView<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.ic_task_energy_rank_empty)
        }
        rv_ranking.adapter = adapterRank
        rv_ranking.layoutManager = RecyclerViewNoBugLinearLayoutManager(this@TaskActivity, LinearLayoutManager.VERTICAL, false)
    }

    private fun initTaskView() {
        //list data
        listDataTask = ArrayList()
        adapterTask = object : EmptyAdapter<TaskBean>(this, R.layout.item_task_task, listDataTask) {
            override fun convert(holder: ViewHolder, data: TaskBean, position: Int) {
                // Each row hands its TaskBean to a StudyTaskView, which does all the drawing.
                val stvStv = holder.getView<StudyTaskView>(R.id.stv_stv)
                stvStv.setTaskData(data)
            }
        }
        adapterTask?.setEmptyView(R.layout.layout_empty_view) {

        }
        rv_task.adapter = adapterTask
        rv_task.layoutManager = RecyclerViewNoBugLinearLayoutManager(this@TaskActivity, LinearLayoutManager.VERTICAL, false)
    }

    private fun initEnergyView() {
        // Each listener reads the view's data at click time, so it sends whatever the latest
        // setEnergyData stored. addEnergy returns at once when that data is null.
        tev_topic.setOnClickListener { addEnergy(it, tev_topic.data) }
        tev_course.setOnClickListener { addEnergy(it, tev_course.data) }
        tev_quick_note.setOnClickListener { addEnergy(it, tev_quick_note.data)}
        tv_task_setting.setOnClickListener { intentTo(AdjustTaskActivity::class.java) }
    }

    // Moves the in-progress tasks (status 1) to the front; removes them from the given list
    private fun getNextIngTask(beanListTemp: MutableList<ChallengeTaskBean>): ArrayList<ChallengeTaskBean> {
        val goingList = ArrayList<ChallengeTaskBean>()
        val it = beanListTemp.iterator()
        while (it.hasNext()) {
            val challengeTaskBean = it.next()
            if (challengeTaskBean.status == 1) {
                goingList.add(challengeTaskBean)
                it.remove()
            }
        }
        // Non-running tasks follow in their original order, so [A status 0, B status 1, C status
        // 2, D status 1] gives [B, D, A, C].
        goingList.addAll(beanListTemp)
        return goingList
    }

    private fun setChallengeTaskBeanData(beanList: List<ChallengeTaskBean>) {
        // The field keeps the original order; only the displayed order changes.
        challengeTaskList = beanList
        // Clearing first lets repeated loads replace the cards rather than add to them.
        ll_challenge_task.removeAllViews()
        // One card view exists for each of types 1, 3 and 4; other types get no card.
        val v1 = ChallengeTaskContinueView(this)
        val v3 = ChallengeTaskStudyTimeView(this)
        val v4 = ChallengeTaskTopicView(this)
        // Sorting works on a copy because getNextIngTask removes items from the list it is given.
        val beanListTemp: MutableList<ChallengeTaskBean> = ArrayList()
        beanListTemp.addAll(beanList)
        for (challengeTaskBean in getNextIngTask(beanListTemp)) {
            when (challengeTaskBean.type) {
                1 -> {
                    // 连续学习
                    v1.setData(challengeTaskBean)
                    ll_challenge_task.addView(v1)
                }
                3 -> {
                    // 学习时长
                    v3.setData(challengeTaskBean)
                    ll_challenge_task.addView(v3)
                }
                4 -> {
                    // 刷题
                    v4.setData(challengeTaskBean)
                    ll_challenge_task.addView(v4)
                }
            }
        }
    }

    // Value passed to energyrank: 2 when the tab layout is shown with the first tab selected, and
    // 1 in every other case, including when the tabs are hidden.
    private val selectRankType: Int
        get() {
            if (tab_layout.visibility == View.VISIBLE) {
                if (tab_layout.currentTab == 0) {
                    return 2
                }
            }
            return 1
        }
    private val scrollHigh: Float
        get() = scroll_view.scaleY

    fun getStudyTaskList() {
        DataManager.getInstance().learnTask().subscribe(object : DataHelper.OnResultListener<List<TaskBean>> {
            override fun onSuccess(bean: BaseResponse<List<TaskBean>>) {
                val listData: MutableList<TaskBean> = ArrayList()
                for (taskBean in bean.data) {
                    // Drops tasks whose total is 0, except types 2 and 3, which are kept even
                    // then. For example, a type 1 task with total 0 is dropped, but a type 2 task
                    // with total 0 stays.
                    if (taskBean.total == 0 && taskBean.type != 2 && taskBean.type != 3) {
                        continue
                    }
                    listData.add(taskBean)
                }
                // Replaced in place so the adapter, which holds this same list, sees the new rows
                // once notified.
                listDataTask?.clear()
                listDataTask?.addAll(listData)
                adapterTask?.notifyDataSetChanged()
            }

            override fun onFail(code: Int?, err: String?) {}
        })
    }

    fun getChallengeTaskView() {
        DataManager.getInstance().challengeList().subscribe(object : DataHelper.OnResultListener<List<ChallengeTaskBean?>> {
            override fun onSuccess(s: BaseResponse<List<ChallengeTaskBean?>>) {
                setChallengeTaskBeanData(s.data as List<ChallengeTaskBean>)
            }

            override fun onFail(code: Int?, err: String?) {

            }
        })
    }

    private fun getEnergyData() {
        DataManager.getInstance().energymainInfo().subscribe(object : DataHelper.OnResultListener<EnergyMainInfoBean> {
            override fun onFail(code: Int?, err: String?) {}
            override fun onSuccess(bean: BaseResponse<EnergyMainInfoBean>) {
                setHomeData(bean.data)
            }
        })
    }

    private fun setHomeData(mEnergyMainInfoBean: EnergyMainInfoBean) {
        this.mEnergyMainInfoBean = mEnergyMainInfoBean
        tv_total_energy.text = "" + mEnergyMainInfoBean.totalEnergyNum
        tv_tree_notice.text = mEnergyMainInfoBean.studyProgress.seedsTips
        Glide.with(this).load(mEnergyMainInfoBean.studyProgress.seedsImg).error(R.mipmap.pic_task_tree_empty).into(iv_tree)
        // All three energy views are hidden first, and only those whose type appears in
        // preChargeEnergies are shown again. A type missing from this response therefore
        // disappears, and types other than 1, 2 and 3 are ignored.
        tev_topic.visibility = View.GONE
        tev_course.visibility = View.GONE
        tev_quick_note.visibility = View.GONE
        for (et in mEnergyMainInfoBean.preChargeEnergies) {
            when (et.type) {
                1 -> {
                    tev_topic.visibility = View.VISIBLE
                    tev_topic.setEnergyData(et)
                }
                2 -> {
                    tev_course.visibility = View.VISIBLE
                    tev_course.setEnergyData(et)
                }
                3 -> {
                    tev_quick_note.visibility = View.VISIBLE
                    tev_quick_note.setEnergyData(et)
                }
                else -> {

                }
            }
        }
    }

    fun addEnergy(view: View, data: EnergyMainInfoBean.Energy?) {
        data ?: return
        // The request body is a one-element list holding a map of the type and amount, such as
        // type 1 with num 5.
        val dataBeans: MutableList<Map<String, Int>> = ArrayList()
        val map: HashMap<String, Int> = HashMap()
        map["type"] = data.type
        map["num"] = data.num
        dataBeans.add(map)
        DataManager.getInstance().energyAdd(dataBeans).subscribe(object : DataHelper.OnResultListener<Any?> {
            override fun onFail(code: Int?, err: String?) {
                showToast(err)
            }

            override fun onSuccess(bean: BaseResponse<Any?>) {
                // On success the view flies away and the ranking is refetched at once;
                // showAnimation refetches the energy data after its animation ends.
                showToast("收取成功")
                showAnimation(view)
                getRankList()
            }
        })
        // These two calls run right after the request is sent, whether it later succeeds or fails.
        postEvent(data, "add_energy_success")
        showChallengeDialog()
    }

    fun showAnimation(myView: View) {
        // Over one second, fades the view out and shrinks it to half size while moving it to a
        // point 100dp right of and 30dp below the parent's top-left corner.
        val alpha = ObjectAnimator.ofFloat(myView, "alpha", 0f)
        val scalX = ObjectAnimator.ofFloat(myView, "scaleX", 0.5f)
        val scalY = ObjectAnimator.ofFloat(myView, "scaleY", 0.5f)
        //myView.setX() 是相对于父容器的位置
        val translationX = ObjectAnimator.ofFloat(myView, "translationX", -myView.x + dp(100))
        val translationY =
                ObjectAnimator.ofFloat(myView, "translationY", -myView.y + dp(30))
        val animatorSet = AnimatorSet()
        //同时执行
        animatorSet.playTogether(alpha, scalX, scalY, translationX, translationY)
        animatorSet.duration = 1000
        animatorSet.start()
        // After the animation the view is hidden and every animated property is reset, so the next
        // setHomeData can show it again at its layout position. getEnergyData then refreshes the
        // energy views.
        myView.postDelayed(Runnable {
            myView.visibility = View.GONE
            myView.clearAnimation()
            animatorSet.end()
            myView.alpha = 1f
            myView.scaleX = 1f
            myView.scaleY = 1f
            myView.translationX = 0f
            myView.translationY = 0f
            getEnergyData()
        }, 1000)
    }

    fun getRankList() {
        DataManager.getInstance().energyrank(selectRankType).subscribe(object : DataHelper.OnResultListener<EnergyRankBean> {
            override fun onSuccess(s: BaseResponse<EnergyRankBean>) {
                //获取今日排行 前5 显示 我的排行
                listDataRank?.clear()
                // Only the first five entries are shown by default; the loop stops as soon as the
                // list reaches five.
                if (s.data.rankList != null && s.data.rankList.isNotEmpty()) {
                    for (data in s.data.rankList) {
                        listDataRank?.add(data)
                        if (listDataRank!!.size == 5) {
                            break
                        }
                    }
                }


                // The my-rank row is shown only when the response carries myRank, and its image is
                // loaded only when seedsImg is non-empty.
                if (s.data.myRank != null) {
                    ll_my_rank.visibility = View.VISIBLE
                    tv_my_ranking.text = "我的排行：" + s.data.myRank.myRank + "名"
                    if (!StringUtils.isEmpty(s.data.myRank.seedsImg)) {
                        Glide.with(this@TaskActivity).load(s.data.myRank.seedsImg).into(iv_my_ranking)
                    }
                } else {
                    ll_my_rank.visibility = View.GONE
                }
                adapterRank?.notifyDataSetChanged()
                // Each load starts collapsed: the up button is hidden, and the more button is
                // decided below.
                tv_rank_up.visibility = View.GONE
                if (s.data.rankList != null && s.data.rankList.isNotEmpty()) {
                    // The expand and collapse buttons are wired only when the server sent more
                    // than five rows. Both listeners capture this response: with eight rows, more
                    // shows all eight and up restores the first five, until the next load replaces
                    // the listeners.
                    if (s.data.rankList!!.size > 5 && listDataRank!!.size == 5) {
                        tv_rank_more.visibility = View.VISIBLE
                        tv_rank_more.setOnClickListener {
                            listDataRank?.clear()
                            listDataRank?.addAll(s.data.rankList)
                            adapterRank?.notifyDataSetChanged()
                            tv_rank_more.visibility = View.GONE
                            tv_rank_up.visibility = View.VISIBLE
                        }
                        tv_rank_up.setOnClickListener {
                            listDataRank?.clear()
                            if (s.data.rankList != null && s.data.rankList.isNotEmpty()) {
                                for (data in s.data.rankList) {
                                    listDataRank?.add(data)
                                    if (listDataRank!!.size == 5) {
                                        break
                                    }
                                }
                            }
                            adapterRank?.notifyDataSetChanged()
                            tv_rank_more.visibility = View.VISIBLE
                            tv_rank_up.visibility = View.GONE
                        }
                        // Returning keeps tv_rank_more visible; every other path falls through and
                        // hides it.
                        return
                    }
                }
                tv_rank_more.visibility = View.GONE
            }

            override fun onFail(code: Int?, err: String?) {

            }
        })
    }

    fun goBlessPage() {
        // The same web page opens from the bless icon and from TaskPrayForDialog.
        WebActivity.newIntent(this, "https://h5.app.example/collectCard")
    }

    private fun getIsShowBless88() {
        DataManager.getInstance().getHomePagePopups().subscribe(object : DataHelper.OnResultListener<HomePagePopupsBean> {
            override fun onSuccess(t: BaseResponse<HomePagePopupsBean>) {
                // An isCard value of 1 turns the feature on; any other value hides the icon.
                showBless888 = t.data.isCard == 1
                if (showBless888) {
                    iv_bless_888.visibility = View.VISIBLE
                    iv_bless_888.setOnClickListener {
                        goBlessPage()
                    }
                } else {
                    iv_bless_888.visibility = View.GONE
                }
            }

            override fun onFail(code: Int?, err: String?) {
            }
        })
    }

    private fun showChallengeDialog() {
        // Shows at most one dialog per call, in priority order: the bless dialog, then the type 1
        // challenge prompt, then the type 3 prompt. Each is guarded by its own stored guide flag,
        // set right after showing, so each appears at most once while that stored value remains.
        if (showBless888 && !SPUtils.getInstance().isGuideShow("bless_888_challenge_notice")) {
            val dialog = TaskPrayForDialog(object : AdvShowPicDialog.OnClickListener {
                override fun onAdvClick() {
                    goBlessPage()
                }
            })
            dialog.show(supportFragmentManager, "TaskPrayForDialog")
            SPUtils.getInstance().setGuideShow("bless_888_challenge_notice", true)
            return
        }

        // Without a loaded challenge list, no challenge prompt is shown.
        if (challengeTaskList.isNullOrEmpty()) {
            return
        }
        // 连续学习
        for (challengeTaskBean in challengeTaskList!!) {
            // A type 1 challenge with status 1000 is what allows this prompt, and the method
            // returns after the first dialog.
            if (challengeTaskBean.type == 1 && challengeTaskBean.status == 1000) {
                if (!SPUtils.getInstance().isGuideShow("continue_study_challenge_notice")) {
                    val dialog = CommonAlert2Dialog.getBuilder().setTitle("自律学习，你就是冠军！").setInfo("参加“连续学习挑战”，获得更多能量").setButtonText("去试试").setOnConfirmClickListener { v ->
                        v.dismiss()
                        intentTo(ContinueStudyChallengeActivity::class.java)
                    }.build()
                    dialog.show(supportFragmentManager, "CONTINUE_STUDY_CHALLENGE_NOTICE")
                    SPUtils.getInstance().setGuideShow("continue_study_challenge_notice", true)
                    return
                }
            }
        }
        // 学习时长
        for (challengeTaskBean in challengeTaskList!!) {
            // Reached only when no type 1 prompt was shown; the same status rule applies to type
            // 3.
            if (challengeTaskBean.type == 3 && challengeTaskBean.status == 1000) {
                if (!SPUtils.getInstance().isGuideShow("study_time_challenge_notice")) {
                    val dialog = CommonAlert2Dialog.getBuilder().setTitle("单日学习时长挑战").setInfo("参与挑战后学习达到对应时长就可以获得更多能量").setButtonText("去试试").setOnConfirmClickListener { v ->
                        v.dismiss()
                        intentTo(StudyTimeChallengeActivity::class.java)
                    }.build()
                    dialog.show(supportFragmentManager, "STUDY_TIME_CHALLENGE_NOTICE")
                    SPUtils.getInstance().setGuideShow("study_time_challenge_notice", true)
                    return
                }
            }
        }
    }

    private fun showNoticeDialog() {
        // A new dialog is created on every tap.
        val dialog = TaskNoticeDialog()
        dialog.show(supportFragmentManager, "showTaskNoticeDialog")
    }
}
