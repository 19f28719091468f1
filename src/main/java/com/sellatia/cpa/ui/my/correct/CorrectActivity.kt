/*
 * Shows errata organised two ways at once: an outer segmented tab chooses between official
 * corrections and the user's own, and a swipeable pager holds one CorrectSubjectFragment per child
 * of appModel.selectExamType. initView builds the pager and the outer tabs first, then applies the
 * extras from newIntent to pick the starting outer tab and subject page, and finally issues
 * clearReminder(2) through DataManager. The outer tab choice is kept in selectType and is
 * broadcast as an event rather than handed to the fragments directly.
 */
package com.sellatia.cpa.ui.my.correct

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class CorrectActivity : BaseActivity() {

    /**
     * Which outer tab is active. It starts as TYPE_OFFICIAL and becomes TYPE_MY either from the
     * launch extra or when the user taps tab 1.
     */
    var selectType = TYPE_OFFICIAL
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:getSelectType")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:setSelectType")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectActivity","method:setSelectType")
        }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:layoutId")
        MonitorTime.start()
        return R.layout.activity_correct }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:initView")
        MonitorTime.start()
        initTabLayout()
        // Both extras are optional. A missing type leaves the official tab selected, and a missing
        // subjectType reads as -1, which skips page selection.
        val type = intent.getStringExtra("type")
        val subjectType = intent.getIntExtra("subjectType", -1)
        // Tab index 1 is the second title set in initParentTab, so this depends on initTabLayout
        // having already given the segment tab its data.
        if (type == TYPE_MY) {
            selectType = TYPE_MY
            findViewById<SegmentTabLayout>(R.id.tl_course).currentTab = 1
        }
        // Searches the children in the same order initTabLayout used to build the pages, so a list
        // index is also the pager index.
        if (subjectType != -1 && !appModel.selectExamType.children.isNullOrEmpty()) {
            var index = 0
            // There is no break, so if codes repeat the last match wins, and with no match the
            // index stays 0. For example, codes [10, 20, 30] with subjectType 20 select page 1.
            for (i in appModel.selectExamType.children.indices) {
                if (appModel.selectExamType.children[i].dictCode == subjectType) {
                    index = i
                }
            }
            findViewById<ViewPager>(R.id.view_page).currentItem = index
        }
        clearRedPoint()
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectActivity","method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectActivity","method:loadData")
    }

    private fun clearRedPoint() {
        LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:clearRedPoint")
        MonitorTime.start()
        // Both callbacks are empty, so the screen shows nothing whatever the outcome.
        DataManager.getInstance().clearReminder(2)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    override fun onSuccess(response: BaseResponse<Void?>) {
                    }

                    override fun onFail(code: Int?, msg: String?) {
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectActivity","method:clearRedPoint")
    }


    private fun initTabLayout() {
        LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:initTabLayout")
        MonitorTime.start()
        // Each child becomes one page, titled by dictCodeDescription and backed by a fragment for
        // its dictCode. An empty children list gives an adapter with no pages.
        val titles = ArrayList<FragmentPagerAdapter.PageItem>()
        appModel.selectExamType.run {
            var i = 0
            val size = children.size
            while (i < size) {
                titles.add(FragmentPagerAdapter.PageItem(children[i].dictCodeDescription,
                        CorrectSubjectFragment.newInstance(children[i].dictCode)))
                i++
            }
        }
        val adapter = FragmentPagerAdapter(supportFragmentManager, titles)
        findViewById<ViewPager>(R.id.view_page).adapter = adapter
        adapter.notifyDataSetChanged()
        // Binds the sliding tab strip only after the adapter is set, so its titles come from the
        // page items built above.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_page))
        initParentTab()
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectActivity","method:initTabLayout")
    }

    /**
     * 初始化上面的官方勘误和我提交的勘误tab
     */
    private fun initParentTab() {
        LogSaveManager.getInstance().record(Log.INFO,"/CorrectActivity","method:initParentTab")
        MonitorTime.start()
        val tabTitles = arrayOf("官方勘误","我的勘误")
        findViewById<SegmentTabLayout>(R.id.tl_course).apply {
            this.setTabData(tabTitles)
            this.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Position 0 maps to TYPE_OFFICIAL and 1 maps to TYPE_MY. Any other position
                    // leaves selectType unchanged but still posts it.
                    when (position) {
                        0 -> { selectType = TYPE_OFFICIAL }
                        1 -> { selectType = TYPE_MY }
                    }
                    // Posts the current selectType under the tag change_correct_top_tab. Whatever
                    // listens for that tag decides what to reload.
                    this@CorrectActivity.postEvent(selectType,"change_correct_top_tab")
                }

                override fun onTabReselect(position: Int) {

                }

            })
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/correct/CorrectActivity","method:initParentTab")
    }

    companion object {
        const val TYPE_OFFICIAL = "type_official"
        const val TYPE_MY = "type_my"

        /**
         * Starts the activity itself instead of returning an Intent. initView only checks type
         * against TYPE_MY, so any other value, including null, opens the official tab.
         */
        fun newIntent(context :Context, subjectType: Int?, type: String?) {
            val intent = Intent(context, CorrectActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("subjectType", subjectType)
            context.startActivity(intent)
        }
    }

}
