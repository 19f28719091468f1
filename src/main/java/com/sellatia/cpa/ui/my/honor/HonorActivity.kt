/*
 * Shows the user's badges in three three-column grids: time badges, topic badges and special
 * badges. initView creates three empty backing lists, binds each one to its own adapter and grid,
 * and fills in the avatar, name and VIP mark from the stored user info. loadData then requests the
 * badge data, and on success setHonorData refills those same lists in place and asks each adapter
 * to redraw. Tapping any badge opens HonorViewPagerActivity with the whole latest response plus
 * the tapped item. setHonorData depends on initView having run first; if it has not, its list and
 * adapter calls are skipped through the safe calls.
 */
package com.sellatia.cpa.ui.my.honor

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugGridLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_honorctivity.*

class HonorActivity : BaseActivity() {
    // Holds the latest successful response so click handlers can pass the full badge set to the
    // detail screen; it is null until the first success.
    private var mHonorDataBean: HonorDataBean? = null
    private var adapterTime: EmptyAdapter<HonorDataBean.Data>? = null
    private var adapterTopic: EmptyAdapter<HonorDataBean.Data>? = null
    private var adapterSpecial: EmptyAdapter<HonorDataBean.Data>? = null
    // These lists are shared by reference with the adapters, so setHonorData mutates them instead
    // of assigning new lists; assigning a new list would leave the adapters showing the old one.
    private var listTimeHonor: MutableList<HonorDataBean.Data>? = null
    private var listTopicHonor: MutableList<HonorDataBean.Data>? = null
    private var listSpecial: MutableList<HonorDataBean.Data>? = null
    // Each group is cleared first and then filled only when the response list is non-null and
    // non-empty, so a missing group shows an empty grid rather than stale items. For example, five
    // time badges become five items in listTimeHonor, which the three-column grid shows as two
    // rows of 3 and 2.
    private fun setHonorData(honorDataBean: HonorDataBean) {
        mHonorDataBean = honorDataBean
        // Concatenating with an empty string turns the count into text for the TextView.
        tv_total_honor.text = "" + honorDataBean.ownFetchNum


        listTimeHonor?.clear()
        if (honorDataBean.timeBadges != null && honorDataBean.timeBadges?.isNotEmpty()!!) {
            listTimeHonor?.addAll(honorDataBean.timeBadges)
        }
        listTopicHonor?.clear()
        if (honorDataBean.topicBadges != null && honorDataBean.topicBadges!!.isNotEmpty()) {
            listTopicHonor?.addAll(honorDataBean.topicBadges)
        }
        listSpecial?.clear()
        if (honorDataBean.specialBadges != null && honorDataBean.specialBadges!!.isNotEmpty()) {
            listSpecial?.addAll(honorDataBean.specialBadges)
        }
        // Redraw happens only after all three lists have been refilled, so each grid renders the
        // new data in one pass.
        adapterTime?.notifyDataSetChanged()
        adapterTopic?.notifyDataSetChanged()
        adapterSpecial?.notifyDataSetChanged()
    }

    override fun initView() {
        listTimeHonor = ArrayList()
        listTopicHonor = ArrayList()
        listSpecial = ArrayList()
        // Binds one badge cell by setting its name, loading medalLight through Glide and colouring
        // the name white when isFetch is 1, otherwise dark gray.
        adapterTime = object : EmptyAdapter<HonorDataBean.Data>(this, R.layout.item_honor_medal, listTimeHonor) {
            override fun convert(holder: ViewHolder, item: HonorDataBean.Data, position: Int) {
                val imageView = holder?.getView<ImageView>(R.id.iv_icon)
                val tv_honor_name = holder?.getView<TextView>(R.id.tv_honor_name)
                tv_honor_name?.text = item?.name
                // The same medalLight image is loaded whether or not the badge is earned, so the
                // text colour is the only mark of earned versus unearned here.
                Glide.with(this@HonorActivity).load(item?.medalLight).into(imageView!!)
                if (item?.isFetch == 1) {
                    //已获得
                    tv_honor_name?.setTextColor(ContextCompat.getColor(this@HonorActivity, R.color.text_white))
                } else {
                    tv_honor_name?.setTextColor(ContextCompat.getColor(this@HonorActivity, R.color.text_dark_gray))
                }
                // The listener is set again on every bind, so a recycled cell opens the item it
                // currently shows. It reads getMHonorDataBean at tap time, so it uses the newest
                // response.
                holder.itemView.setOnClickListener {
                    HonorViewPagerActivity.newIntent(this@HonorActivity, getMHonorDataBean(), item)
                }
            }

        }
        // Same binding as the time adapter, backed by listTopicHonor.
        adapterTopic = object : EmptyAdapter<HonorDataBean.Data>(this, R.layout.item_honor_medal, listTopicHonor) {
            override fun convert(holder: ViewHolder, item: HonorDataBean.Data, position: Int) {
                val imageView = holder?.getView<ImageView>(R.id.iv_icon)
                val tv_honor_name = holder?.getView<TextView>(R.id.tv_honor_name)
                tv_honor_name?.text = item?.name
                Glide.with(this@HonorActivity).load(item?.medalLight).into(imageView!!)
                if (item?.isFetch == 1) {
                    //已获得
                    tv_honor_name?.setTextColor(ContextCompat.getColor(this@HonorActivity, R.color.text_white))
                } else {
                    tv_honor_name?.setTextColor(ContextCompat.getColor(this@HonorActivity, R.color.text_dark_gray))
                }
                holder.itemView.setOnClickListener {
                    HonorViewPagerActivity.newIntent(this@HonorActivity, getMHonorDataBean(), item)
                }
            }

        }
        // Same binding again, backed by listSpecial.
        adapterSpecial = object : EmptyAdapter<HonorDataBean.Data>(this, R.layout.item_honor_medal, listSpecial) {
            override fun convert(holder: ViewHolder, item: HonorDataBean.Data, position: Int) {
                val imageView = holder?.getView<ImageView>(R.id.iv_icon)
                val tv_honor_name = holder?.getView<TextView>(R.id.tv_honor_name)
                tv_honor_name?.text = item?.name
                Glide.with(this@HonorActivity).load(item?.medalLight).into(imageView!!)
                if (item?.isFetch == 1) {
                    //已获得
                    tv_honor_name?.setTextColor(ContextCompat.getColor(this@HonorActivity, R.color.text_white))
                } else {
                    tv_honor_name?.setTextColor(ContextCompat.getColor(this@HonorActivity, R.color.text_dark_gray))
                }
                holder.itemView.setOnClickListener {
                    HonorViewPagerActivity.newIntent(this@HonorActivity, getMHonorDataBean(), item)
                }
            }

        }
        // All three grids use three columns.
        rv_honor_1.setLayoutManager(RecyclerViewNoBugGridLayoutManager(this, 3))
        rv_honor_2.setLayoutManager(RecyclerViewNoBugGridLayoutManager(this, 3))
        rv_honor_3.setLayoutManager(RecyclerViewNoBugGridLayoutManager(this, 3))
        rv_honor_1.setAdapter(adapterTime)
        rv_honor_2.setAdapter(adapterTopic)
        rv_honor_3.setAdapter(adapterSpecial)

        // The VIP icon shows only when user info exists and has vipInfo; missing user info also
        // hides it.
        if (appModel.getUserInfo()?.vipInfo != null) {
            iv_vip.setVisibility(View.VISIBLE)
        } else {
            iv_vip.setVisibility(View.GONE)
        }
        iv_share.setOnClickListener {
            intentTo(ShareHonorActivity::class.java)
        }

        // Avatar and name come from the same stored user info; when it is absent, null is passed
        // through.
        uav_honor.setUserLogoUrl(appModel.getUserInfo()?.getAvatar())
        tv_user_name.text = appModel.getUserInfo()?.getUserName()
    }

    override fun layoutId(): Int {
        return R.layout.activity_honorctivity
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .navigationBarColor(R.color.bg_dark)
                .statusBarColor(R.color.bg_dark)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .init()
    }

    // Makes one badge request per call. A success hands response.data to setHonorData, and a
    // failure only shows the server message, leaving the grids as they were.
    override fun loadData() {
        DataManager.getInstance().searchBadgeOwn()
                .subscribe(object : DataHelper.OnResultListener<HonorDataBean> {
                    override fun onSuccess(response: BaseResponse<HonorDataBean>) {
                        setHonorData(response.data)
                    }

                    override fun onFail(code: Int?, msg: String?) {
                        showToast(msg)
                    }
                })
    }


    // 域方法生成
    fun getMHonorDataBean(): HonorDataBean? {
        return this.mHonorDataBean
    }

    // Replacing the response here only changes what later badge taps pass on; the grids and total
    // are not redrawn.
    fun setMHonorDataBean(mHonorDataBean: HonorDataBean?) {
        this.mHonorDataBean = mHonorDataBean
    }

    fun getAdapterTime(): EmptyAdapter<HonorDataBean.Data>? {
        return this.adapterTime
    }

    fun setAdapterTime(adapterTime: EmptyAdapter<HonorDataBean.Data>?) {
        this.adapterTime = adapterTime
    }

    fun getAdapterTopic(): EmptyAdapter<HonorDataBean.Data>? {
        return this.adapterTopic
    }

    fun setAdapterTopic(adapterTopic: EmptyAdapter<HonorDataBean.Data>?) {
        this.adapterTopic = adapterTopic
    }

    fun getAdapterSpecial(): EmptyAdapter<HonorDataBean.Data>? {
        return this.adapterSpecial
    }

    fun setAdapterSpecial(adapterSpecial: EmptyAdapter<HonorDataBean.Data>?) {
        this.adapterSpecial = adapterSpecial
    }

    fun getListTimeHonor(): MutableList<HonorDataBean.Data>? {
        return this.listTimeHonor
    }

    // A list assigned through these setters is not bound to any adapter, so later setHonorData
    // calls fill it while the grid keeps the list given in initView.
    fun setListTimeHonor(listTimeHonor: MutableList<HonorDataBean.Data>?) {
        this.listTimeHonor = listTimeHonor
    }

    fun getListTopicHonor(): MutableList<HonorDataBean.Data>? {
        return this.listTopicHonor
    }

    fun setListTopicHonor(listTopicHonor: MutableList<HonorDataBean.Data>?) {
        this.listTopicHonor = listTopicHonor
    }

    fun getListSpecial(): MutableList<HonorDataBean.Data>? {
        return this.listSpecial
    }

    fun setListSpecial(listSpecial: MutableList<HonorDataBean.Data>?) {
        this.listSpecial = listSpecial
    }
}
