/*
 * Shows the badges earned by the user in appModel.userInfo on a share screen, as two three-column
 * grids: one for time badges and one for topic badges. onViewCreate creates the two backing lists,
 * wraps each in an adapter and binds the adapters to the grids. loadData fetches the badges and
 * passes the result to setHonorData, which refills those same lists in place and notifies the
 * adapters. setHonorData adds through safe calls, so it adds nothing until onViewCreate has
 * created the lists. Only entries whose isFetch equals 1 are kept, and a grid is hidden together
 * with its header when its list is empty.
 */
package com.sellatia.cpa.ui.my.honor

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugGridLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 分享荣誉页面
 *
 */
class ShareHonorActivity : BaseShareActivity() {
    /**
     * Each adapter holds a reference to its list, and the lists are only assigned in onViewCreate;
     * setHonorData clears and refills them in place, so the adapters see the new contents.
     */
    var adapterTime: EmptyAdapter<HonorDataBean.Data>? = null
    var adapterTopic: EmptyAdapter<HonorDataBean.Data>? = null
    var listTimeHonor: MutableList<HonorDataBean.Data>? = null
    var listTopicHonor: MutableList<HonorDataBean.Data>? = null
    /**
     * Keeps the latest response so each medal's click handler can pass the whole badge data along
     * with the tapped entry.
     */
    var mHonorDataBean: HonorDataBean? = null

    override fun getLayoutID(): Int = R.layout.activity_honorctivity_share

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.bg_dark)
            .statusBarColor(R.color.bg_dark)
            .statusBarDarkFont(false)
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .init()
    }

    /**
     * On success the response data goes to setHonorData; on failure the server's message is shown
     * as a toast and the screen keeps its current contents.
     */
    override fun loadData() {
        DataManager.getInstance().searchBadgeOwn().subscribe(object : DataHelper.OnResultListener<HonorDataBean> {
            override fun onSuccess(response: BaseResponse<HonorDataBean>) {
                setHonorData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }

    /**
     * Fills the header from appModel.userInfo and the total from the response, then rebuilds both
     * grids and sets their visibility.
     */
    private fun setHonorData(data: HonorDataBean) {
        mHonorDataBean = data
        val uavHonor = findViewById<UserAvatarView>(R.id.uav_honor)
        uavHonor.setUserLogoUrl(appModel.userInfo?.avatar)
        val tvUserName = findViewById<TextView>(R.id.tv_user_name)
        tvUserName.text = appModel.userInfo?.userName
        val tvTotalHonor = findViewById<TextView>(R.id.tv_total_honor)
        // ownFetchNum is shown as the server sends it, so it can differ from the number of medals
        // listed in the grids.
        tvTotalHonor.text = "" + data.ownFetchNum
        // Clearing first stops a repeated response from doubling entries. For example, time badges
        // with isFetch values 1, 0, 1 leave two entries in listTimeHonor.
        listTimeHonor?.clear()
        for (bean in data.timeBadges) {
            if (bean.isFetch == 1) {
                listTimeHonor?.add(bean)
            }
        }
        listTopicHonor?.clear()
        for (bean in data.topicBadges) {
            if (bean.isFetch == 1) {
                listTopicHonor?.add(bean)
            }
        }
        // Notifying after both lists are refilled makes each grid redraw from the new contents in
        // one pass.
        adapterTime?.notifyDataSetChanged()
        adapterTopic?.notifyDataSetChanged()
        // isNullOrEmpty treats a list that was never created like an empty one, so the section
        // header and grid are both hidden.
        if (listTimeHonor.isNullOrEmpty()) {
            val llHonor1 = findViewById<LinearLayout>(R.id.ll_honor_1)
            llHonor1.visibility = View.GONE
            val rvHonor1 = findViewById<RecyclerView>(R.id.rv_honor_1)
            rvHonor1.visibility = View.GONE
        } else {
            val llHonor1 = findViewById<LinearLayout>(R.id.ll_honor_1)
            llHonor1.visibility = View.VISIBLE
            val rvHonor1 = findViewById<RecyclerView>(R.id.rv_honor_1)
            rvHonor1.visibility = View.VISIBLE
        }
        if (listTopicHonor.isNullOrEmpty()) {
            val llHonor2 = findViewById<LinearLayout>(R.id.ll_honor_2)
            llHonor2.visibility = View.GONE
            val rvHonor2 = findViewById<RecyclerView>(R.id.rv_honor_2)
            rvHonor2.visibility = View.GONE
        } else {
            val llHonor2 = findViewById<LinearLayout>(R.id.ll_honor_2)
            llHonor2.visibility = View.VISIBLE
            val rvHonor2 = findViewById<RecyclerView>(R.id.rv_honor_2)
            rvHonor2.visibility = View.VISIBLE
        }
    }

    /**
     * The lists must exist before the adapters are built, because each adapter takes its list
     * reference at construction.
     */
    override fun onViewCreate() {
        listTimeHonor = ArrayList()
        listTopicHonor = ArrayList()
        // Time-badge cells show the name and the medalLight image; the name is white when isFetch
        // is 1 and dark gray otherwise.
        adapterTime = object : EmptyAdapter<HonorDataBean.Data>(this, R.layout.item_honor_medal, listTimeHonor) {
            override fun convert(holder: ViewHolder, data: HonorDataBean.Data, position: Int) {
                val ivImg = holder.getView<ImageView>(R.id.iv_img)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                tvName.text = data.name
                Glide.with(this@ShareHonorActivity).load(data.medalLight).into(ivImg)
                if (data.isFetch == 1) {
                    tvName.setTextColor(ContextCompat.getColor(this@ShareHonorActivity, R.color.text_white))
                } else {
                    tvName.setTextColor(ContextCompat.getColor(this@ShareHonorActivity, R.color.text_dark_gray))
                }
                // Tapping a medal calls HonorViewPagerActivity.newIntent with the full response
                // and the tapped entry. mHonorDataBean is read at click time, so the tap uses the
                // latest response.
                holder.itemView.setOnClickListener {
                    HonorViewPagerActivity.newIntent(
                        this@ShareHonorActivity,
                        mHonorDataBean,
                        data
                    )
                }
            }
        }
        // Same cell layout and binding as the time-badge adapter; only the backing list differs.
        adapterTopic = object : EmptyAdapter<HonorDataBean.Data>(this, R.layout.item_honor_medal, listTopicHonor) {
            override fun convert(holder: ViewHolder, data: HonorDataBean.Data, position: Int) {
                val ivImg = holder.getView<ImageView>(R.id.iv_img)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                tvName.text = data.name
                Glide.with(this@ShareHonorActivity).load(data.medalLight).into(ivImg)
                if (data.isFetch == 1) {
                    tvName.setTextColor(ContextCompat.getColor(this@ShareHonorActivity, R.color.text_white))
                } else {
                    tvName.setTextColor(ContextCompat.getColor(this@ShareHonorActivity, R.color.text_dark_gray))
                }
                holder.itemView.setOnClickListener {
                    HonorViewPagerActivity.newIntent(
                        this@ShareHonorActivity,
                        mHonorDataBean,
                        data
                    )
                }
            }
        }
        val recyclerView1 = findViewById<RecyclerView>(R.id.rv_honor_1)
        // Each grid lays out three medals per row.
        val recyclerViewGridLayoutManager1 = RecyclerViewNoBugGridLayoutManager(this, 3)
        recyclerView1.layoutManager = recyclerViewGridLayoutManager1
        val recyclerView2 = findViewById<RecyclerView>(R.id.rv_honor_2)
        val recyclerViewGridLayoutManager2 = RecyclerViewNoBugGridLayoutManager(this, 3)
        recyclerView2.layoutManager = recyclerViewGridLayoutManager2
        val rvHonor1 = findViewById<RecyclerView>(R.id.rv_honor_1)
        rvHonor1.adapter = adapterTime
        val rvHonor2 = findViewById<RecyclerView>(R.id.rv_honor_2)
        rvHonor2.adapter = adapterTopic
        // The VIP icon is shown only when the user has vipInfo. This is set once, when the view is
        // created, and is not updated by setHonorData.
        if (appModel.userInfo?.vipInfo != null) {
            val ivVip = findViewById<ImageView>(R.id.iv_vip)
            ivVip.visibility = View.VISIBLE
        } else {
            val ivVip = findViewById<ImageView>(R.id.iv_vip)
            ivVip.visibility = View.GONE
        }
    }
}
