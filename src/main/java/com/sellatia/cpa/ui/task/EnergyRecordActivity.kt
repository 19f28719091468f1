/*
 * Shows an energy record screen with two tabbed pages, each an EnergyRecordFragment built with
 * argument 1 or 2. initView sets the title and then calls initTabLayout, which builds the page
 * list, wraps it in the adapter and attaches it to the pager and the tab strip. Each method logs
 * its name and starts a timer first.
 */
package com.sellatia.cpa.ui.task

import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.ui.task.energy.EnergyRecordFragment
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_energy_record.*

class EnergyRecordActivity : BaseActivity(){

    // Null until initTabLayout fills it; each item pairs a tab title with its fragment.
    private var fragmentList : MutableList<FragmentPagerAdapter.PageItem>? = null//页卡内容

    var adapter: FragmentPagerAdapter? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/EnergyRecordActivity","method:getAdapter")
            MonitorTime.start()
            return field
        }
        set(value) {
            // Assigning through this property records and times the assignment, so initTabLayout's
            // assignment is logged too.
            LogSaveManager.getInstance().record(Log.INFO,"/EnergyRecordActivity","method:setAdapter")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/task/EnergyRecordActivity","method:setAdapter")
        }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/EnergyRecordActivity","method:initView")
        MonitorTime.start()
        setTitleText("能量记录")

        initTabLayout()
        MonitorTime.end("com/sellatia/cpa/ui/task/EnergyRecordActivity","method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/EnergyRecordActivity","method:layoutId")
        MonitorTime.start()
        return R.layout.activity_energy_record
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/EnergyRecordActivity","method:loadData")
        MonitorTime.start()
        // Nothing loads here beyond logging and timing.
        MonitorTime.end("com/sellatia/cpa/ui/task/EnergyRecordActivity","method:loadData")
    }

    private fun initTabLayout() {
        LogSaveManager.getInstance().record(Log.INFO,"/EnergyRecordActivity","method:initTabLayout")
        MonitorTime.start()
        fragmentList = ArrayList()
        // Tab order follows insertion: index 0 is the page built with 1, index 1 the one built
        // with 2.
        fragmentList?.add(FragmentPagerAdapter.PageItem("收取", EnergyRecordFragment.newInstance(1)))
        fragmentList?.add(FragmentPagerAdapter.PageItem("消耗", EnergyRecordFragment.newInstance(2)))

        adapter = FragmentPagerAdapter(supportFragmentManager,fragmentList)

        // The pager gets its adapter before the tab strip is linked, so the strip can read the
        // pages.
        view_page.adapter= adapter
        //TabLayout和ViewPager进行关联
        tab_layout.setViewPager(view_page)
        MonitorTime.end("com/sellatia/cpa/ui/task/EnergyRecordActivity","method:initTabLayout")
    }
}
