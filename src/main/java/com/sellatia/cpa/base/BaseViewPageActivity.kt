/*
 * Hosts a tabbed pager whose pages come from setFragmentList. The activity keeps its own list of
 * page items, builds a FragmentPagerAdapter over it for the view_page pager and ties the
 * tab_layout strip to that pager. The views are found with findViewById, so setFragmentList needs
 * a content view holding both ids.
 */
package com.sellatia.cpa.base

import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

abstract class BaseViewPageActivity: BaseActivity(){

    /**
     * Refilled in place by setFragmentList; the adapter is built with this same list object.
     */
    private val fragmentList = mutableListOf<FragmentPagerAdapter.PageItem>()

    /**
     * Null until the first setFragmentList, which is how that call knows to build it.
     */
    var adapter: com.sellatia.cpa.util.adapter.FragmentPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseViewPageActivity", "method:onCreate")
        MonitorTime.start()
        super.onCreate(savedInstanceState, persistentState)
        MonitorTime.end("com/sellatia/cpa/base/BaseViewPageActivity", "method:onCreate")
    }

   private fun initTabLayout(){

       LogSaveManager.getInstance().record(Log.INFO, "/BaseViewPageActivity", "method:initTabLayout")
       MonitorTime.start()
        adapter = com.sellatia.cpa.util.adapter.FragmentPagerAdapter(supportFragmentManager, fragmentList)

        findViewById<ViewPager>(R.id.view_page).adapter = adapter

        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_page))

       MonitorTime.end("com/sellatia/cpa/base/BaseViewPageActivity", "method:initTabLayout")
   }

    fun setFragmentList(fragmentList: List<FragmentPagerAdapter.PageItem>?) {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseViewPageActivity", "method:setFragmentList")
        MonitorTime.start()

        // The old items are dropped before the new ones are added, so a null argument leaves the
        // pager with no pages.
        this.fragmentList.clear()
        fragmentList?.also{
            this.fragmentList.addAll(it)
        }

        // The first call builds the adapter and binds the tabs to the pager. Later calls
        // refresh the adapter and then rebuild the tabs from it.
        if(adapter == null) {
            initTabLayout()
        }else{
            adapter?.notifyDataSetChanged()
            findViewById<SlidingTabLayout>(R.id.tab_layout).notifyDataSetChanged()
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseViewPageActivity", "method:setFragmentList")
    }
}
