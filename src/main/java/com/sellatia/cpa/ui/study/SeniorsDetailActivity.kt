/*
 * Shows one senior's detail page. It reads a nonzero id from the launching intent, builds three
 * RecyclerView lists, requests the detail from DataManager and, on success, fills those lists plus
 * the tags, plans, avatar, name, achievement and description views. The lists and adapters are
 * fields owned by the activity, so a later onNewIntent reload refills the same lists in place.
 * Every property accessor and method also records an INFO entry through LogSaveManager and calls
 * MonitorTime.start, and most methods and all setters then close with MonitorTime.end.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.SeniorsDetail
import com.sellatia.cpa.mvp.bean.study.SeniorsDetail.Excellent
import com.sellatia.cpa.mvp.bean.study.SeniorsDetail.Members
import com.sellatia.cpa.mvp.bean.study.SeniorsDetail.Plans
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.ImageUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ShowPicDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugGridLayoutManager
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.sellatia.cpa.widget.study.StudyPlanView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_seniors_detail.*

class SeniorsDetailActivity : BaseActivity() {
    // Id of the senior being shown, taken from the "seniorsId" extra; initView and onNewIntent set
    // it and pass it to getSeniorsDetail.
    var seniorsId: Int? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setSeniorsId")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setSeniorsId")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getSeniorsId")
            MonitorTime.start()
            return field
        }
    // Latest detail response; setSeniorsDetailData stores it before calling setPlanData, which
    // hands it to each StudyPlanView.
    var mSeniorsDetail: SeniorsDetail? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setMSeniorsDetail")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setMSeniorsDetail")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getMSeniorsDetail")
            MonitorTime.start()
            return field
        }
    // Rows shown by adapterMembers; initMember creates it empty and setSeniorsDetailData replaces
    // its contents in place with clear and addAll.
    var listMembers: MutableList<Members>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setListMembers")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setListMembers")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getListMembers")
            MonitorTime.start()
            return field
        }
    // Adapter for rv_member, built over listMembers in initMember.
    var adapterMembers: EmptyAdapter<Members>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setAdapterMembers")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setAdapterMembers")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getAdapterMembers")
            MonitorTime.start()
            return field
        }
    // Image URLs for the achievement grid, produced by splitting resultImgs on commas.
    var listAchievement: MutableList<String>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setListAchievement")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setListAchievement")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getListAchievement")
            MonitorTime.start()
            return field
        }
    // Adapter for rv_achievement, built over listAchievement in initAchievement.
    var adapterAchievement: EmptyAdapter<String>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setAdapterAchievement")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setAdapterAchievement")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getAdapterAchievement")
            MonitorTime.start()
            return field
        }
    // Link rows shown in rv_excellent, refilled from the response's excellents.
    var listExcellent: MutableList<Excellent>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setListExcellent")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setListExcellent")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getListExcellent")
            MonitorTime.start()
            return field
        }
    // Adapter for rv_excellent, built over listExcellent in initExcellent.
    var adapterExcellent: EmptyAdapter<Excellent>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setAdapterExcellent")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setAdapterExcellent")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getAdapterExcellent")
            MonitorTime.start()
            return field
        }

    companion object {
        /**
         * Returns nothing: it builds the intent and starts the activity itself, putting the id
         * under the "seniorsId" key that initView and onNewIntent read.
         */
        fun newIntent(context: Context, seniorsId: Int) {
            val intent = Intent(context, SeniorsDetailActivity::class.java)
            intent.putExtra("seniorsId", seniorsId)
            context.startActivity(intent)
        }
    }

    // Only logs and times; the network load is started from initView through getSeniorsDetail
    // instead.
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:loadData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:initView")
        MonitorTime.start()
        // A missing extra yields the default 0, which takes the else branch and closes the
        // activity.
        seniorsId = intent.getIntExtra("seniorsId", 0)
        if (seniorsId == null || seniorsId!! != 0){
            getSeniorsDetail(seniorsId!!)
            // ModifyPlanActivity opens only when checkLogin returns true.
            tv_modify.setOnClickListener {
                if (checkLogin()){
                    intentTo(ModifyPlanActivity::class.java)
                }
            }

            // The three lists and adapters are created here, after the request has been issued;
            // setSeniorsDetailData reaches them only through safe calls.
            initMember()
            initAchievement()
            initExcellent()
            initScrollView()
        }else{
            this.finish()
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:initView")
    }

    override fun onNewIntent(intent: Intent?) {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:onNewIntent")
        MonitorTime.start()
        super.onNewIntent(intent)
        // Reloads for the id in the new intent, reusing the lists, adapters and listeners that
        // initView set up; a 0 id closes the activity.
        seniorsId = intent?.getIntExtra("seniorsId", 0)
        if (seniorsId == null || seniorsId!! != 0){
            getSeniorsDetail(seniorsId!!)
        }else{
            this.finish()
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:onNewIntent")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_seniors_detail
    }

    override fun initImmersionBar() {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:initImmersionBar")
        MonitorTime.start()
        // cl_top_view is passed as the title bar so ImmersionBar can place it below the status
        // bar; dark status-bar font is requested together with a white navigation bar.
        ImmersionBar.with(this)
            .titleBar(cl_top_view)
            .navigationBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:initImmersionBar")
    }

    private fun initExcellent() {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:initExcellent")
        MonitorTime.start()
        listExcellent = mutableListOf()
        // Each row of item_link shows the link title; tapping it opens WebActivity with that title
        // and URL.
        adapterExcellent = object :EmptyAdapter<Excellent>(this, R.layout.item_link, listExcellent) {

            override fun convert(holder: ViewHolder, data: Excellent, position: Int) {
                holder.getView<TextView>(R.id.tv_link).apply {
                    text = data.title
                    setOnClickListener {
                        WebActivity.newIntent(this@SeniorsDetailActivity,data.title,data.url)
                    }
                }
            }
        }
        rv_excellent.layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        rv_excellent.adapter = adapterExcellent
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:initExcellent")
    }

    private fun initAchievement() {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:initAchievement")
        MonitorTime.start()

        listAchievement = mutableListOf()

        // Each cell loads its URL string into the ImageView with Glide, bound to this activity.
        adapterAchievement = object : EmptyAdapter<String>(
            this, R.layout.item_imageview,
            listAchievement
        ) {

            override fun convert(holder: ViewHolder, data: String, position: Int) {
                val imageView = holder.getView<ImageView>(R.id.imageView)
                Glide.with(this@SeniorsDetailActivity).load(data).into(imageView)


                // Tapping a cell shows ShowPicDialog for that same URL, added under the
                // "ShowPicDialog" tag.
                holder.itemView.setOnClickListener {
                    val showPicDialog = ShowPicDialog(data)
                    showPicDialog.show(supportFragmentManager, "ShowPicDialog")
                }

            }

        }

        // Three-column grid, so for example five image URLs fill one full row and two cells of a
        // second row.
        rv_achievement.layoutManager = RecyclerViewNoBugGridLayoutManager(this, 3)
        rv_achievement.adapter = adapterAchievement
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:initAchievement")
    }

    private fun initMember() {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:initMember")
        MonitorTime.start()

        listMembers = mutableListOf()
        // Each member row shows the avatar URL through UserAvatarView plus the name and
        // description text.
        adapterMembers = object : EmptyAdapter<Members>(
            this, R.layout.item_senrors_member,
            listMembers
        ) {

            override fun convert(holder: ViewHolder, data: Members, position: Int) {
                val imageView = holder.getView<UserAvatarView>(R.id.uav_member)
                val textView = holder.getView<TextView>(R.id.tv_member_name)
                val textView2 = holder.getView<TextView>(R.id.tv_des)
                imageView.setUserLogoUrl(data.avatar)
                textView.text = data.name
                textView2.text = data.description

            }
        }
        rv_member.layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        rv_member.adapter = adapterMembers
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:initMember")
    }

    private fun initScrollView() {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:initScrollView")
        MonitorTime.start()
        // The top bar title only shows once the page is scrolled past 50dp
        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > AppUtils.dp2px(this,50f)){
                tv_title.visibility = View.VISIBLE
            }else{
                tv_title.visibility = View.GONE
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:initScrollView")
    }

    private fun getSeniorsDetail(seniorsId: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:getSeniorsDetail")
        MonitorTime.start()
        // onFail only shows the server message as a toast and leaves the page as it was; onSuccess
        // passes response.data to setSeniorsDetailData.
        DataManager.getInstance().frontSelectDetailById(seniorsId).subscribe(object : DataHelper.OnResultListener<SeniorsDetail> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<SeniorsDetail>) {
                setSeniorsDetailData(response.data)

            }

        })
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:getSeniorsDetail")
    }

    // Fills the page from one response. Sections backed by lists are shown only when their data is
    // non-empty.
    private fun setSeniorsDetailData(data: SeniorsDetail) {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setSeniorsDetailData")
        MonitorTime.start()
        // Must be set before setPlanData below, because each StudyPlanView receives
        // mSeniorsDetail.
        mSeniorsDetail = data
        // Null or empty members hides the whole member block; the list itself is not cleared in
        // that case.
        if (!data.members.isNullOrEmpty()){
            listMembers?.clear()
            listMembers?.addAll(data.members!!)
            adapterMembers?.notifyDataSetChanged()
            ll_member?.visibility = View.VISIBLE
        }else{
            ll_member?.visibility = View.GONE
        }
        // Tags are passed on without any empty check; stv_seniors decides how to show an empty or
        // null list.
        stv_seniors.setTagList(data.tags)
        // Same pattern as members: a non-empty list is swapped in and shown, otherwise
        // ll_excellent is hidden.
        if (!data.excellents.isNullOrEmpty()){
            listExcellent?.clear()
            listExcellent?.addAll(data.excellents!!)
            adapterExcellent?.notifyDataSetChanged()
            ll_excellent?.visibility = View.VISIBLE
        }else{
            ll_excellent?.visibility = View.GONE
        }

        setPlanData(data.plans)

        uav_seniors.setUserLogoUrl(data.avatar)
        tv_seniors_name.text = data.name
        // The name also goes into tv_title, which initScrollView reveals only after scrolling past
        // the threshold.
        tv_title.text = data.name

        // The achievement block is hidden only when both the image string and the text are empty;
        // either one alone shows it.
        if (StringUtils.isEmpty(data.resultImgs) && StringUtils.isEmpty(data.resultText)){
            ll_achievement?.visibility = View.GONE
        }else{
            ll_achievement?.visibility = View.VISIBLE

            tv_achievement.text = "${data.resultText}"
            if (!StringUtils.isEmpty(data.resultImgs)){
                // Comma-separated URLs, for example "a.jpg,b.jpg,c.jpg" gives three entries and
                // fills one grid row.
                val list: List<String> = data.resultImgs!!.split(",")
                showLog("list= " + list.size + list)
                listAchievement?.clear()
                listAchievement?.addAll(list)
                adapterAchievement?.notifyDataSetChanged()
            }
        }
        // There is no else branch: these views are only ever set to VISIBLE here, so an empty
        // description leaves their visibility unchanged.
        if (!StringUtils.isEmpty(data.descriptionText)){
            tv_des.visibility = View.VISIBLE
            tv_des_title.visibility = View.VISIBLE
            tv_des.text = "${data.descriptionText}"
        }
        // The image container is made visible and the image loaded only when descriptionImg is
        // non-empty, with the same one-way visibility as the description text.
        if (!StringUtils.isEmpty(data.descriptionImg)){
            cfl_iv_des.visibility = View.VISIBLE
            ImageUtils.loadUrlImageScaleWidth(this, data.descriptionImg!!, iv_des)
        }

        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setSeniorsDetailData")
    }

    // Rebuilds the plan container from scratch, one StudyPlanView per plan, in list order.
    private fun setPlanData(plans: List<Plans>) {
        LogSaveManager.getInstance().record(Log.INFO, "/SeniorsDetailActivity", "method:setPlanData")
        MonitorTime.start()
        // Clearing first keeps a reload from onNewIntent from appending a second copy of every
        // plan; an empty list leaves the container empty.
        ll_plans.removeAllViews()
        plans.forEach {
            val studyPlanView = StudyPlanView(this)
            studyPlanView.setPlanData(it)
            // Relies on mSeniorsDetail having already been set by setSeniorsDetailData for this
            // response.
            studyPlanView.setSeniors(mSeniorsDetail)
            ll_plans.addView(studyPlanView)
        }
        MonitorTime.end("com/sellatia/cpa/ui/study/SeniorsDetailActivity", "method:setPlanData")
    }
}
