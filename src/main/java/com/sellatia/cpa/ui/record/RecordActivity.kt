package com.sellatia.cpa.ui.record

import android.content.Context
import android.content.Intent

import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

import kotlinx.android.synthetic.main.activity_record.*

class RecordActivity : BaseActivity() {
    // Backing list handed to the pager adapter; setFragmentList mutates it in place, so the
    // adapter sees changes after notifyDataSetChanged rather than needing a new list.
    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem> = mutableListOf()
    var adapter : FragmentPagerAdapter? = null
        get() {
            /** <MONITOR> Log Time Function In Here*/
            LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
            /** </MONITOR> Log Time Function In Here*/
            MonitorTime.start()
            return field
        }
        set(value) {
            /** <MONITOR> Log Time Function In Here*/
            LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
            /** </MONITOR> Log Time Function In Here*/
            MonitorTime.start()
            field = value
            /** <MONITOR> Log Time Function In Here*/
            MonitorTime.end("com/sellatia/cpa/ui/record/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
            /** </MONITOR> Log Time Function In Here*/
        }
    companion object{
        /**
         * Starts the screen directly instead of returning an Intent; type is read once in
         * initTabLayout and only the value 8 changes the opening tab.
         */
        fun newIntent(context: Context, type: Int) {
            val intent = Intent(context,  RecordActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
    override fun layoutId(): Int {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        return R.layout.activity_record
    }

    override fun initView() {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        // Tabs must exist before any selection, so this runs first; the title is independent of
        // the pager.
        initTabLayout()
        setTitleText(getString(R.string.str_topic_record))
        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    override fun loadData() {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()

        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    private fun initTabLayout() {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        // Cleared first so a second call (from setFragmentList with a null adapter) rebuilds the
        // pages instead of appending a duplicate set.
        fragmentList.clear()

        // Tab order is not the order of the record type codes: positions 0..10 carry codes 0, 2,
        // 1, 6, 3, 4, then two subjective pages, then 5, 7, 8. Selecting a tab by position depends
        // on this order.
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_all),
            RecordFragment.newInstance(0)))
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_chapter_practice),
            RecordFragment.newInstance(2)))
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_mock_real),
            RecordFragment.newInstance(1)))
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_mock_race),
            RecordFragment.newInstance(6)))
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_wrong_book),
            RecordFragment.newInstance(3)))
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_collect),
            RecordFragment.newInstance(4)))

        // Uses the default subjective type 1, so this page and the next differ only in the type
        // they request.
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_home_subjective),
            RecordSubjectFragment()))
        fragmentList.add(FragmentPagerAdapter.PageItem("速刷题",
            RecordSubjectFragment.newInstance(2)))

        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_exam_point_practice),
            RecordFragment.newInstance(5)))
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_course_practice),
            RecordFragment.newInstance(7)))
        fragmentList.add(FragmentPagerAdapter.PageItem("智能组卷",
            RecordFragment.newInstance(8)))

        // The adapter is created before the view pager and tab layout are linked;
        // tab_layout.setViewPager reads the pages from the adapter, so the order of these three
        // steps matters.
        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)
        view_page.adapter = adapter
        tab_layout.setViewPager(view_page)

        // Defaults to 0 when the caller passes no type, which leaves the first tab selected.
        val type = intent.getIntExtra("type", 0)
        setSelectType(type)
        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    private fun setSelectType(type: Int) {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        // Type 8 maps to position 10, the last page added above; moving or inserting a page before
        // it must update this index.
        if (type == 8) { // 智能组卷统计
            tab_layout.currentTab = 10
        }

        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    // A null list leaves the pager empty. When no adapter exists yet, initTabLayout runs and
    // clears this list again, replacing the supplied pages with the built-in set.
    fun setFragmentList(fragmentList: List<FragmentPagerAdapter.PageItem>?) {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        this.fragmentList.clear()

        fragmentList?.let {
            this.fragmentList.addAll(it)
        }
        if (adapter == null) {
            initTabLayout()
        } else {
            adapter?.notifyDataSetChanged()
        }

        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordActivity","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }
}
