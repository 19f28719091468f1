/*
 * Shows a swipeable carousel of badges, with details of the badge in focus. newIntent sends a
 * HonorDataBean and an optional selected badge as serializable extras. initView flattens the time,
 * topic and special badge lists, in that order, into honorList. setHonorsData then builds one
 * HonorFragment page per badge, and the pager opens on the page whose name matches the selected
 * badge. setCurrentHonorData fills the text fields for the focused page and stores that badge in
 * selectHonor, which the page listener refreshes on each swipe.
 */
package com.sellatia.cpa.ui.my.honor

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.dp
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.widget.cardview.AlphaAndScalePageTransformer
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_honor_view_pager.*

class HonorViewPagerActivity : BaseActivity() {

    // Flattened badge list in page order; index i here is page i of the adapter.
    var honorList: MutableList<HonorDataBean.Data>? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:getHonorList")
            MonitorTime.start()

            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:setHonorList")
            MonitorTime.start()

            field = value

            MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:setHonorList")
        }
    // Badge in focus: first taken from the intent extra, then replaced by setCurrentHonorData each
    // time a page is selected.
    var selectHonor: HonorDataBean.Data? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:getSelectHonor")
            MonitorTime.start()

            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:setSelectHonor")
            MonitorTime.start()

            field = value

            MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:setSelectHonor")
        }

    /**
     * 初始化 view pager
     */
    private fun initViewPager() {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:initViewPager")
        MonitorTime.start()

        // A negative page margin overlaps neighbouring pages, so parts of the previous and next
        // badges show beside the current one. The limit of 5 keeps up to five pages on each side
        // alive.
        view_page?.pageMargin = dp(-154)
        view_page?.offscreenPageLimit = 5
        // Passing true draws pages in reverse order while the transformer adjusts each page as it
        // scrolls.
        view_page.setPageTransformer(true, AlphaAndScalePageTransformer())

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:initViewPager")
    }

    private fun setCurrentHonorData(data: HonorDataBean.Data?) {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:setCurrentHonorData")
        MonitorTime.start()

        //  保存当前选中的 honor
        selectHonor = data
        // A null badge still replaces selectHonor but leaves the text fields and button visibility
        // as they were.
        if (data == null) {
            MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:setCurrentHonorData")
            return
        }

        tv_get_number.text = "${data.fetchNum}人"
        tv_honor.text = data.name
        tv_progress_value.text = data.goalDescription.toString()
        // Only a type of exactly 1 shows the progress description, and only an isFetch of 1 shows
        // the show-off button; any other value hides them.
        if (data.type == 1) {
            tv_progress_value_des.visibility = View.VISIBLE
        } else {
            tv_progress_value_des.visibility = View.GONE
        }

        if (data.isFetch == 1) {
            tv_show_off.visibility = View.VISIBLE
        } else {
            tv_show_off.visibility = View.GONE
        }

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:setCurrentHonorData")
    }

    private fun setHonorsData(datas: List<HonorDataBean.Data>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:setHonorsData")
        MonitorTime.start()

        // With null or no badges no adapter is set, so the pager stays empty.
        if (datas.isNullOrEmpty()) {
            MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:setHonorsData")
            return
        }

        //  创建多个碎片
        val datas2 = ArrayList<FragmentPagerAdapter.PageItem>()
        // Pages follow the order of datas, and each page is titled with its badge name.
        datas.forEach {
            datas2.add(
                FragmentPagerAdapter.PageItem(
                    it.name,
                    HonorFragment.newInstance(it)
                )
            )
        }

        //   设置适配器
        val viewPagerAdapter =
            FragmentPagerAdapter(supportFragmentManager, datas2)
        view_page?.adapter = viewPagerAdapter

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:setHonorsData")
    }

    override fun initImmersionBar() {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:initImmersionBar")
        MonitorTime.start()

        ImmersionBar.with(this)
            .titleBar(cl_top_view)
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.bg_dark)
            .autoDarkModeEnable(true)
            .init()

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:initImmersionBar")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:initView")
        MonitorTime.start()

        // A missing "data" extra ends setup with an empty pager; a null selected badge simply
        // leaves the first page in focus.
        val honor = intent.getSerializableExtra("data") as HonorDataBean?
        selectHonor = intent.getSerializableExtra("selectHonor") as HonorDataBean.Data?
        if (honor == null) {
            MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:initView")
            return
        }

        // Returns with no pages only when all badge lists are null or empty.
        if (honor.timeBadges.isNullOrEmpty() && honor.topicBadges.isNullOrEmpty() && honor.specialBadges.isNullOrEmpty()) {
            MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:initView")
            return
        }
        initViewPager()
        honorList = arrayListOf()

        var index = 0
        // running position of each badge in honorList
        var position = 0

        // If several badges share the selected name, the last match wins; with no match, index
        // stays 0. For example, with two time badges and three topic badges, a match on the second
        // topic badge leaves index at 3.
        honor.timeBadges?.forEach {
            honorList?.add(it)
            if (it.name == selectHonor?.name) {
                index = position
            }
            position++
        }

        honor.topicBadges?.forEach {
            honorList?.add(it)
            if (it.name == selectHonor?.name) {
                index = position
            }
            position++
        }

        honor.specialBadges?.forEach {
            honorList?.add(it)
            if (it.name == selectHonor?.name) {
                index = position
            }
            position++
        }

        // Runs after all three loops because the adapter is built from the finished list, which
        // holds at least one badge here.
        setHonorsData(honorList)   //  加载数据

        // The listener is added only after this jump, so no callback fires for the first page; the
        // direct call below fills its details instead.
        view_page?.currentItem = index

        //  设置当前选中头像
        setCurrentHonorData(honorList?.get(index))

        //  监听 view pager 页面切换
        view_page?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // position is the adapter index, which lines up with honorList. The show-off click
            // reads selectHonor at click time, so it always shares the badge now in focus.
            override fun onPageSelected(position: Int) {
                //  设置当前选中头像
                setCurrentHonorData(honorList?.get(position))
            }
        })

        //    点击晒晒炫耀
        tv_show_off.setOnClickListener {
            //    跳转到炫耀顿页面
            ShareSingleHonorActivity.newIntent(this, selectHonor)
        }

        //   点击返回键，关闭该界面
        iv_back.setOnClickListener {
            onBackPressed()
        }

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:loadData")
        MonitorTime.start()

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorViewPagerActivity", "method:loadData")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorViewPagerActivity", "method:layoutId")
        MonitorTime.start()

        val layoutId = R.layout.activity_honor_view_pager

        return layoutId
    }

    companion object {
        fun newIntent(
            context: Context,
            data: HonorDataBean?,
            selectHonor: HonorDataBean.Data?
        ) {
            Intent(
                context,
                HonorViewPagerActivity::class.java
            ).apply {
                putExtra("data", data)
                putExtra("selectHonor", selectHonor)
            }.let {
                // The intent is started here and nothing is returned; both extras go in as
                // Serializable, matching the casts in initView.
                context.startActivity(it)
            }
        }
    }
}
