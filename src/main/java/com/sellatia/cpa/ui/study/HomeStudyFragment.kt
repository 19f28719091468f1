/*
 * Builds the study home tab from three sources. A header card holds the day's calendar progress,
 * an advertisement banner and, when the user has no plan packages, a pager of senior cards. Below
 * it is a list of study packages. requestData issues the home-info and calendar requests, and
 * loadData adds the banner request. The home-info reply fills mHomeStudyBean, vipLastPlan and the
 * list, and the two plan-row delegates read those fields each time they bind. A reload is
 * triggered when the tab is selected, when the user tag changes, or after a VIP plan switch
 * succeeds.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.dp
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.event.EventUserTagChange
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.HomePageBean
import com.sellatia.cpa.mvp.bean.study.HomeStudyBean
import com.sellatia.cpa.mvp.bean.study.HomeStudyCalendar
import com.sellatia.cpa.mvp.bean.study.PlanPackageBean
import com.sellatia.cpa.mvp.bean.study.SeniorsBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageBean
import com.sellatia.cpa.mvp.bean.task.HomePlanBean
import com.sellatia.cpa.ui.mock.race.MockRaceActivity
import com.sellatia.cpa.ui.my.studycalender.StudyCalenderActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.cpa.widget.CircularProgressView
import com.sellatia.cpa.widget.MyImgSpan
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.widget.cardview.CardViewPagerAdapter
import com.sellatia.cpa.widget.study.StudyTagView
import com.sellatia.cpa.widget.study.StudyUavsView
import com.ms.banner.Banner
import com.ms.banner.holder.BannerViewHolder
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.simple.eventbus.Subscriber

class HomeStudyFragment : BaseRecycleFragment<StudyPackageBean>() {

    /**
     * Latest home-info reply, or null before the first success. Plan rows read isVip and nowTime
     * from it at bind time. While it is null, those rows treat the user as non-VIP and isStepLock
     * reports every step as locked.
     */
    var mHomeStudyBean: HomeStudyBean? = null

    /**
     * Views inside the inflated header card. They are looked up once in initSeniorsView and stay
     * null until then, which is why they are nullable.
     */
    var seniorsViewPage: ViewPager? = null
    var cl_adv_banner: View? = null
    var banner_adv: Banner? = null
    var cl_seniors_card: View? = null

    /**
     * The whole list arrives in one home-info reply, so paging is turned off. The two delegates
     * are added through adapter?., so they are skipped silently if the adapter does not exist yet.
     */
    override fun initView() {
        setLoadMoreAble(false)

        initSeniorsView()
        addPlanPackageItem()
        addVIPPlanItem()
    }

    private fun initSeniorsView() {
        // The header is inflated without a parent and handed to addHeaderView, which places it
        // above the package rows.
        val headerView =
            View.inflate(requireContext(), R.layout.layout_home_study_top_card, null)
        addHeaderView(headerView, false)

        seniorsViewPage = headerView.findViewById(R.id.view_pager)
        cl_adv_banner = headerView.findViewById(R.id.cl_adv_banner)
        banner_adv = headerView.findViewById(R.id.banner_adv)
        cl_seniors_card = headerView.findViewById(R.id.cl_seniors_card)

        // A negative page margin makes neighbouring senior cards overlap by 54dp, so their edges
        // show beside the current card. The offscreen limit of 1 keeps one card built on each
        // side.
        seniorsViewPage?.pageMargin = dp(-54)
        seniorsViewPage?.offscreenPageLimit = 1
        // The calendar block belongs to the fragment's own view, not the header, so requireView()
        // must already return a view here. Tapping it opens the calendar for the current user id.
        requireView().findViewById<ConstraintLayout>(R.id.cl_calendar).setOnClickListener {
            StudyCalenderActivity.newIntent(requireContext(), appModel.userID)
        }
    }

    /**
     * Requests home info for the selected exam type's dictCode. A reply goes through
     * setHomeStudyData, which rebuilds the whole list. A failure shows the server message and
     * calls overLoad, because no setData follows.
     */
    fun getHomeStudyInfo() {
        DataManager.getInstance()
            .homeLearnInfo(appModel.selectExamType.dictCode)
            .subscribe(object :
                DataHelper.OnResultListener<HomeStudyBean> {
                override fun onSuccess(response: BaseResponse<HomeStudyBean>) {
                    setHomeStudyData(response.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }
            })
    }

    /**
     * Calendar summary for the header, requested separately from home info. Its failure also shows
     * the message and calls overLoad, so either request failing goes through overLoad.
     */
    fun getHomeCalendarStudyInfo() {
        DataManager.getInstance()
            .studyProgress()
            .subscribe(object :
                DataHelper.OnResultListener<HomeStudyCalendar> {
                override fun onSuccess(response: BaseResponse<HomeStudyCalendar>) {
                    setHomeStudyCalendarData(response.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }
            })
    }

    /**
     * If the seed image fails to load, the empty-seed picture is shown instead.
     */
    private fun setHomeStudyCalendarData(data: HomeStudyCalendar) {
        Glide.with(this)
            .load(data.seedsImg)
            .error(R.mipmap.ic_calendar_seed_empty_today)
            .into(
                requireView().findViewById<ImageView>(R.id.iv_seed)
            )

        requireView().findViewById<TextView>(R.id.tv_seed).text = data.seedsTips

        // Integer division truncates toward zero, so 45 of 60 planned minutes gives 75 and 59 of
        // 60 gives 98. A value over 100 is passed through unchanged when studied minutes exceed
        // the plan. A zero plan shows 0.
        val timePercent = if (data.planStudyMinutes != 0) data.studyMinutes * 100 / data.planStudyMinutes else 0
        // Same truncating percentage as the time value: 7 of 20 planned topics gives 35. A zero
        // planDoneTopicNum shows 0 in the same way.
        val topicPercent = if (data.planDoneTopicNum != 0) data.doneTopicNum * 100 / data.planDoneTopicNum else 0

        // The same truncated percentages feed both the labels and the rings. For example, 45 of 60
        // minutes shows "75%" and a ring at 75.
        requireView().findViewById<TextView>(R.id.tv_percent_time).text = "${timePercent}%"
        requireView().findViewById<TextView>(R.id.tv_percent_topic).text = "${topicPercent}%"

        requireView().findViewById<CircularProgressView>(R.id.progress_calendar_time)
            .setProgress(timePercent, 500)

        requireView().findViewById<CircularProgressView>(R.id.progress_calendar_topic)
            .setProgress(topicPercent, 500)
    }

    /**
     * Assembles the list rows from the reply. If planPakcages is null, the senior pager is shown
     * when seniors exist and hidden otherwise, and only the recommended packages are listed. If
     * plans exist, the seniors are always hidden. A VIP user then lists only the selected plans,
     * while all plans go to vipLastPlan; a non-VIP user lists every plan. The recommended packages
     * always come last. Example: a VIP user with 3 plans, 1 of them selected, gets 1 plan row plus
     * the recommended packages, and vipLastPlan holds 3.
     */
    private fun setHomeStudyData(data: HomeStudyBean) {
        mHomeStudyBean = data

        val datas = ArrayList<StudyPackageBean>()

        if (data.planPakcages == null) {
            if (!data.seniors.isNullOrEmpty()) {
                showSeniors(data.seniors)
            } else {
                hideSeniors()
            }
        } else {
            hideSeniors()

            if (data.isVip == 1) {
                // Rebuilt on every VIP reply, so the switch dialog always lists the plans from the
                // latest load.
                vipLastPlan = ArrayList()
                for (datum in data.planPakcages) {
                    // isSelected is a nullable number, so only an explicit 1 counts as selected.
                    if (datum.isSelected != null && datum.isSelected == 1) {
                        datas.add(datum)
                    }
                    // Every VIP plan is flagged isVip, whether or not it is selected.
                    datum.isVip = true
                    vipLastPlan?.add(datum)
                }
            } else {
                datas.addAll(data.planPakcages)
            }
        }

        datas.addAll(data.recommendPakcages)

        setData(datas)
    }

    private fun hideSeniors() {
        cl_seniors_card?.visibility = View.GONE
    }

    /**
     * seniorsViewPage must have been set by initSeniorsView; the !! fails if the header was never
     * built.
     */
    private fun showSeniors(seniors: List<SeniorsBean>) {
        initCardViewPager(seniorsViewPage!!, seniors)
        cl_seniors_card?.visibility = View.VISIBLE
    }

    /**
     * Each senior becomes one card fragment carrying a fresh HomePlanBean. A null planId becomes
     * 0. Every call installs a new adapter on childFragmentManager, replacing the earlier cards.
     */
    private fun initCardViewPager(viewPager: ViewPager, seniors: List<SeniorsBean>) {
        val items: MutableList<Fragment> = ArrayList()
        seniors?.forEach {
            showLog(" item = " + it.name)
            // The card takes a HomePlanBean; SeniorsBean carries no plan name, so that stays empty.
            items.add(SeniorsCardFragment.newInstance(HomePlanBean().apply {
                planId = it.planId ?: 0
                seniorId = it.id
                seniorName = it.name
                seniorAvatar = it.avatar
                studyNumber = it.studyNumber
            }))
        }

        val adapter = CardViewPagerAdapter(childFragmentManager, items)
        viewPager.adapter = adapter
    }

    /**
     * The image span covers characters 0 to 3, so the letters "VIP" are drawn as the tag picture
     * and the following space stays as a gap. For example, name "会计" gives the tag image followed
     * by " 会计".
     */
    fun setVipTag(textView: TextView, name: String) {
        val imgSpan = MyImgSpan(requireContext(), R.mipmap.ic_package_vip_tag)
        val sb = SpannableString("VIP $name")
        sb.setSpan(imgSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = sb
    }

    override fun getItemLayout(): Int {
        return R.layout.item_study_home_package
    }

    /**
     * Binds the plain package row. Only status 1 and 3 show a label, each with its own text and
     * background. Lecturer avatars are passed to the avatar view only when the package has at
     * least one lecturer.
     */
    override fun onItemConvert(holder: ViewHolder, data: StudyPackageBean, position: Int) {
        val title = holder.getView<TextView>(R.id.tv_title)
        val studyNumTv = holder.getView<TextView>(R.id.tv_study_num)
        val tagView = holder.getView<StudyTagView>(R.id.tag_view)
        val uavsView = holder.getView<StudyUavsView>(R.id.uav_view)
        val tv_status = holder.getView<TextView>(R.id.tv_status)

        // 1 学习中、3 已结束显示标签，其余状态不显示
        if (data.status == 1) {
            tv_status.visibility = View.VISIBLE
            tv_status.text = getString(R.string.str_study_status_learning)
            tv_status.setBackgroundResource(R.drawable.shape_study_status_red)
        } else if (data.status == 2) {
            tv_status.visibility = View.GONE
        } else if (data.status == 3) {
            tv_status.visibility = View.VISIBLE
            tv_status.text = getString(R.string.str_study_status_complete)
            tv_status.setBackgroundResource(R.drawable.shape_study_status_blue)
        } else {
            tv_status.visibility = View.GONE
        }

        if (data.vipStatus == 1) {
            setVipTag(title, data.name)
        } else {
            title.text = data.name
        }

        studyNumTv.text = "${data.studyNumber}人已学"

        tagView.setTagList(data.tags)

        val datas = ArrayList<String>()
        if (!data.lecturers.isNullOrEmpty()) {
            for (lecturer in data.lecturers) {
                datas.add(lecturer.avatar)
            }
            uavsView.setAvatarsList(datas)
        }

        holder.itemView.setOnClickListener {
            // Tapping requires login. The VIP check here reads appModel.isVip, whereas the plan
            // rows read mHomeStudyBean.isVip. The analytics call passes "学习中" only for status 1
            // and null for every other status. The package then opens with no plan id.
            if (checkLogin()) {
                if (data.vipStatus == 1 && !appModel.isVip) {
                    showToast("仅VIP学员可以学习")
                    return@setOnClickListener
                }

                if (data.status == 1) {
                    SellaTiaCollect.studyPackView(
                        requireContext(),
                        data.packageName,
                        data.packageId,
                        null,
                        null,
                        "学习页",
                        "学习中",
                        null
                    )
                } else {
                    SellaTiaCollect.studyPackView(
                        requireContext(),
                        data.packageName,
                        data.packageId,
                        null,
                        null,
                        "学习页",
                        null,
                        null
                    )
                }

                StudyPackageActivity.newIntent(
                    requireContext(),
                    data.packageId,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Row for plan packages (type 1). It claims type-1 items only while the latest home info is
     * not VIP.
     */
    private fun addPlanPackageItem() {
        adapter?.addItemViewDelegate(
            TYPE_PLAN_PACKAGE,
            object : ItemViewDelegate<StudyPackageBean> {
                override fun getItemViewLayoutId(): Int {
                    return R.layout.item_study_home_seniors
                }

                override fun isForViewType(item: StudyPackageBean?, position: Int): Boolean {
                    // mHomeStudyBean?.isVip != 1 also holds when mHomeStudyBean is null, so before
                    // any reply arrives type-1 items are still claimed here.
                    return item != null && TYPE_PLAN_PACKAGE == item.type && mHomeStudyBean?.isVip != 1
                }

                override fun convert(holder: ViewHolder, data: StudyPackageBean, position: Int) {
                    val title = holder.getView<TextView>(R.id.tv_title)
                    val tagView = holder.getView<StudyTagView>(R.id.tag_view)
                    val uavsView = holder.getView<StudyUavsView>(R.id.uav_view)
                    val avatarView = holder.getView<UserAvatarView>(R.id.av_senior)
                    val nameView = holder.getView<TextView>(R.id.tv_senior_name)
                    val moreTextView = holder.getView<TextView>(R.id.tv_more_seniors)
                    val studyPlanView = holder.getView<TextView>(R.id.tv_study_plan)
                    val seniorActionView = holder.getView<TextView>(R.id.tv_senior_action)

                    // Only a PlanPackageBean gets the senior avatar, name and the three click
                    // handlers. Any other item of this type gets just the title, tags and lecturer
                    // avatars.
                    if (data is PlanPackageBean) {
                        avatarView.setUserLogoUrl(data.avatar)
                        nameView.text = data.seniorName

                        studyPlanView.setOnClickListener {
                            SellaTiaCollect.studyPlanView(
                                requireContext(),
                                data.name,
                                data.planId,
                                data.seniorName,
                                data.seniorId,
                                "学习页"
                            )
                            StudyPlanActivity.newIntent(
                                requireContext(),
                                data.planId,
                                data.seniorId,
                                data.seniorName
                            )
                        }

                        seniorActionView.setOnClickListener {
                            // The time lock is checked first, so a step that is not yet unlocked
                            // shows "未到学习时间" even to a user who would also fail the VIP check.
                            // Once unlocked, the package opens together with this plan's id.
                            if (!isStepLock(data)) {
                                if (data.vipStatus == 1 && mHomeStudyBean?.isVip != 1) {
                                    showToast("仅VIP学员可以学习")
                                    return@setOnClickListener
                                }

                                SellaTiaCollect.studyPackView(
                                    requireContext(),
                                    data.getPackageName(),
                                    data.packageId,
                                    data.realPlanName,
                                    data.planId,
                                    "学习页",
                                    "学习中",
                                    null
                                )

                                StudyPackageActivity.newIntent(
                                    requireContext(),
                                    data.packageId,
                                    data.planId,
                                    null
                                )
                            } else {
                                showToast("未到学习时间")
                            }
                        }

                        nameView.setOnClickListener {
                            SellaTiaCollect.excellenterView(
                                requireContext(),
                                data.seniorName,
                                data.seniorId,
                                "学习页"
                            )
                            SeniorsDetailActivity.newIntent(requireContext(), data.seniorId)
                        }
                    }

                    if (data.vipStatus == 1) {
                        setVipTag(title, data.name)
                    } else {
                        title.text = data.name
                    }

                    tagView.setTagList(data.tags)

                    val datas = ArrayList<String>()
                    if (!data.lecturers.isNullOrEmpty()) {
                        for (lecturer in data.lecturers) {
                            datas.add(lecturer.avatar)
                        }
                    }
                    // Called even with an empty list, so a row without lecturers shows no avatars.
                    uavsView.setAvatarsList(datas)

                    // For a VIP user, the "more" link switches between past plans and is visible
                    // only when at least 2 plans exist. Otherwise it opens the senior list, and
                    // its visibility is left unchanged.
                    if (mHomeStudyBean != null && mHomeStudyBean!!.isVip == 1) {
                        moreTextView.text = "往期计划"
                        moreTextView.setOnClickListener {
                            showLastPlanDialog()
                        }
                        moreTextView.visibility = if (vipLastPlan != null && vipLastPlan!!.size >= 2) View.VISIBLE else View.GONE
                    } else {
                        moreTextView.text = "更多学霸"
                        moreTextView.setOnClickListener {
                            intentTo(SeniorsListActivity::class.java)
                        }
                    }
                }
            }
        )
    }

    /**
     * All plan packages from the last VIP reply, each marked isVip. It backs the plan-switch
     * dialog and the two-or-more rule that shows the "往期计划" link.
     */
    var vipLastPlan: MutableList<PlanPackageBean>? = null

    /**
     * Row for VIP plan items (type 2). Unlike the type-1 row, it claims them whatever the VIP
     * state is. Its play and plan buttons follow the same lock-then-VIP order.
     */
    private fun addVIPPlanItem() {
        adapter?.addItemViewDelegate(
            TYPE_VIP_PLAN,
            object : ItemViewDelegate<StudyPackageBean> {
                override fun getItemViewLayoutId(): Int {
                    return R.layout.item_study_home_vip_plan
                }

                override fun isForViewType(item: StudyPackageBean?, position: Int): Boolean {
                    return item != null && TYPE_VIP_PLAN == item.type
                }

                override fun convert(holder: ViewHolder, data: StudyPackageBean, position: Int) {
                    val title = holder.getView<TextView>(R.id.tv_title)
                    val studyPlanView = holder.getView<TextView>(R.id.tv_study_plan)
                    val seniorActionView = holder.getView<TextView>(R.id.tv_senior_action)
                    val moreTextView = holder.getView<TextView>(R.id.tv_more_plans)

                    if (data is PlanPackageBean) {
                        studyPlanView.setOnClickListener {
                            SellaTiaCollect.studyPlanView(
                                requireContext(),
                                data.name,
                                data.planId,
                                data.seniorName,
                                data.seniorId,
                                "学习页"
                            )
                            StudyPlanActivity.newIntent(
                                requireContext(),
                                data.planId,
                                data.seniorId,
                                data.seniorName
                            )
                        }

                        seniorActionView.setOnClickListener {
                            if (!isStepLock(data)) {
                                if (data.vipStatus == 1 && mHomeStudyBean?.isVip != 1) {
                                    showToast("仅VIP学员可以学习")
                                    return@setOnClickListener
                                }

                                SellaTiaCollect.studyPackView(
                                    requireContext(),
                                    data.getPackageName(),
                                    data.packageId,
                                    data.realPlanName,
                                    data.planId,
                                    "学习页",
                                    "学习中",
                                    null
                                )

                                StudyPackageActivity.newIntent(
                                    requireContext(),
                                    data.packageId,
                                    data.planId,
                                    null
                                )
                            } else {
                                showToast("未到学习时间")
                            }
                        }
                    }

                    if (data.vipStatus == 1) {
                        setVipTag(title, data.name)
                    } else {
                        title.text = data.name
                    }

                    val datas = ArrayList<String>()
                    if (!data.lecturers.isNullOrEmpty()) {
                        for (lecturer in data.lecturers) {
                            datas.add(lecturer.avatar)
                        }
                    }

                    moreTextView.text = "往期计划"
                    moreTextView.setOnClickListener {
                        showLastPlanDialog()
                    }
                    // With a single past plan there is nothing to switch to, so the link is
                    // hidden.
                    moreTextView.visibility = if (vipLastPlan != null && vipLastPlan!!.size >= 2) View.VISIBLE else View.GONE
                }
            }
        )
    }

    /**
     * Lists every plan in vipLastPlan by planName. Because the items are built in list order, the
     * clicked position indexes straight back into vipLastPlan.
     */
    private fun showLastPlanDialog() {
        if (vipLastPlan.isNullOrEmpty()) return

        val items = ArrayList<ListSelectBottomDialog.Item>()
        vipLastPlan?.forEach {
            items.add(object : ListSelectBottomDialog.Item() {
                override fun getContentString(): String {
                    return it.planName
                }
            })
        }
        ListSelectBottomDialog(items, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                changeSelectVipPlan(vipLastPlan!![position])
            }
        }).apply {
            setTitle("切换学习计划")

        }.show(childFragmentManager, "showLastPlanDialog")
    }

    /**
     * Asks the server to mark the plan as selected. On success it shows the server message,
     * reloads so the newly selected plan becomes the listed one, logs the view and opens the plan
     * screen. On failure only the message is shown and the current selection stays.
     */
    private fun changeSelectVipPlan(plan: PlanPackageBean) {
        DataManager.getInstance()
            .setIsSelected(
                plan.planId
            ).subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    showToast(response.msg)
                    refresh()
                    SellaTiaCollect.studyPlanView(
                        requireContext(),
                        plan.name,
                        plan.planId,
                        plan.seniorName,
                        plan.seniorId,
                        "学习页"
                    )
                    StudyPlanActivity.newIntent(
                        requireContext(),
                        plan.planId,
                        plan.seniorId,
                        plan.seniorName
                    )
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
    }

    // 没有开始时间或开始时间晚于服务器当前时间时视为未解锁
    private fun isStepLock(item: PlanPackageBean): Boolean {
        // Returns unlocked only when beginTime is set and not later than the server's nowTime. For
        // example, beginTime 1000 with nowTime 1500 is unlocked, while nowTime 900 is locked. A
        // beginTime of 0 or a missing reply also counts as locked.
        return if (item.beginTime != 0L && mHomeStudyBean != null) {
            !(item.beginTime <= mHomeStudyBean!!.nowTime)
        } else {
            true
        }
    }

    /**
     * Left empty so that no empty view replaces the list, keeping the header cards visible even
     * with no packages.
     */
    override fun setEmptyView(adapter: EmptyAdapter<StudyPackageBean>?) {}

    /**
     * The banner is fetched only here and not in requestData, so a request through requestData
     * alone does not fetch the banner again.
     */
    override fun loadData() {
        super.loadData()
        getBannerDayData()
    }

    /**
     * A user tag change reloads the list through refresh.
     */
    @Subscriber(tag = "user_tag_change")
    fun onUserTagChange(event: EventUserTagChange) {
        refresh()
    }

    fun getBannerDayData() {
        // On failure nothing is shown, and the banner keeps whatever visibility and pages it had.
        DataManager.getInstance()
            .getHomePageData(
                3, 1
            ).subscribe(object : DataHelper.OnResultListener<HomePageBean> {
                override fun onSuccess(response: BaseResponse<HomePageBean>) {
                    setAdvBannerData(response.data.advertiseConfigDTOs)
                }

                override fun onFail(code: Int?, message: String?) {}
            })
    }

    /**
     * A null or empty reply hides the banner block. Otherwise each entry becomes a full-size image
     * page stretched with FIT_XY, and the banner auto-plays with a 3000 delay between pages.
     */
    private fun setAdvBannerData(advertiseConfigDTOs: List<HomePageBean.Banner>?) {
        if (advertiseConfigDTOs.isNullOrEmpty()) {
            cl_adv_banner?.visibility = View.GONE
        } else {
            cl_adv_banner?.visibility = View.VISIBLE

            banner_adv?.setAutoPlay(true)
                ?.setPages(advertiseConfigDTOs, object : BannerViewHolder<Any> {
                    override fun createView(context: Context, i: Int, o: Any?): View? {
                        val imageView = ImageView(context)
                        // A page object that is not a Banner still gets an ImageView, just an
                        // empty one without layout parameters.
                        if (o is HomePageBean.Banner) {
                            imageView.layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            imageView.scaleType = ImageView.ScaleType.FIT_XY
                            Glide.with(context)
                                .load(o.content)
                                .into(imageView)
                        }
                        return imageView
                    }
                })
                ?.setDelayTime(3000)
                ?.setOnBannerClickListener { objects, position ->
                    val banner = objects[position]
                    if (banner is HomePageBean.Banner) {
                        onBannerClick(banner)
                    }
                }
                ?.start()
        }
    }

    /**
     * forwardType 1 opens forwardContent through AppUtils.viewUrl, 3 opens the mock race forwardId
     * after a login check, and 4 opens forwardContent in WebActivity. Any other type, or an empty
     * forwardContent for type 1 or 4, does nothing.
     */
    private fun onBannerClick(banner: HomePageBean.Banner) {
        when (banner.forwardType) {
            1 -> {
                if (StringUtils.isEmpty(banner.forwardContent)) return
                AppUtils.viewUrl(
                    context, banner.forwardContent
                )
            }
            3 -> {
                if (checkLogin()) {
                    MockRaceActivity.newIntent(
                        requireContext(), banner.forwardId
                    )
                }
            }
            4 -> {
                if (StringUtils.isEmpty(banner.forwardContent)) return
                if (StringUtils.isEmpty(
                        banner.forwardContent
                    )
                ) return
                val url = banner.forwardContent
                WebActivity.newIntent(requireContext(), url)
            }
        }
    }

    /**
     * The page number is ignored, because each call fetches the full home info and calendar. The
     * calendar request is sent even for a logged-out user; in that case the calendar block is only
     * hidden.
     */
    override fun requestData(page: Int) {
        getHomeStudyInfo()

        getHomeCalendarStudyInfo()

        // Only login state decides the calendar block's visibility, and requireView() must be
        // available when this runs.
        runOnUiThread {
            if (appModel.isLogin) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_calendar).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.cl_calendar).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Reloads when the tab is selected, but only while the fragment is attached. Any exception
     * thrown by refresh is swallowed, so tab switching is never interrupted.
     */
    fun onSelect() {
        try {
            if (isAdded) {
                refresh()
            }
        } catch (e: Exception) {

        }
    }

    @Subscriber(tag = "tag_study_home_seniors_top_expand")
    fun onExpandEvent(expand: Boolean) {
    }

    /**
     * The row delegates match these values against StudyPackageBean.type: 1 selects the plan row
     * and 2 selects the VIP plan row.
     */
    companion object {
        const val TYPE_PACKAGE = 0
        const val TYPE_PLAN_PACKAGE = 1
        const val TYPE_VIP_PLAN = 2
    }
}
