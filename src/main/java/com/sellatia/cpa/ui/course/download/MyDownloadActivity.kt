/*
 * Shows two download lists in a swipeable pager with a tab strip: page 0 holds
 * CourseDownloadFragment and page 1 holds NetDiskDownloadFragment. The "type" extra chooses which
 * page opens first. The tv_edit button toggles an edit mode that shows the bottom edit bar and
 * switches both fragments into selection display at once. Delete and select-all act only on the
 * fragment of the page now shown. The delete button's label carries that page's selected-file
 * count; it is refreshed when the page changes and when a fragment calls refreshFileSelect.
 */
package com.sellatia.cpa.ui.course.download

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_my_download.*

class MyDownloadActivity:BaseActivity() {
    // One flag for the whole activity, not one per page; each tap on the select-all row flips it,
    // so after a page switch it still holds the value last set on the other page.
    private var isSelectAll = false
    // Chooses the opening page in initTabLayout: TYPE_NET opens page 1 and any other value opens
    // page 0.
    private var type = TYPE_OWN
    private var adapter: FragmentPagerAdapter? = null
    // True while the bottom edit bar is visible; the tv_edit click reads it to decide between
    // showing and hiding edit mode.
    private var editLayoutShowing = false
    // Page order is relied on elsewhere: index 0 must stay the course fragment and index 1 the net
    // disk fragment, because delete, select-all and the count compare view_page.getCurrentItem()
    // against these indices.
    private val fragmentList: MutableList<FragmentPagerAdapter.PageItem> = ArrayList()
    // Direct references, so the activity calls fragment methods without looking them up through
    // the adapter; both are replaced each time initTabLayout runs.
    private var mDownloadFragment: CourseDownloadFragment? = null
    private var mNetDiskDownloadFragment: NetDiskDownloadFragment? = null
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_my_download
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:initView")
        MonitorTime.start()
        // Falls back to TYPE_OWN when the extra is absent; it has to be read before initTabLayout,
        // which uses it to pick the page.
        type = intent.getIntExtra("type", TYPE_OWN)
        initTabLayout()
        // The same button both enters and leaves edit mode; editLayoutShowing decides which way it
        // goes.
        tv_edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!getEditLayoutShowing()) {
                    showEditView()
                } else {
                    hideEditView()
                }
            }
        })
        tv_del.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onDelClick()
            }
        })
        ll_select_all.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSelectAllClick()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:initView")
    }
    /**
     * 初始化tab
     */
    fun initTabLayout() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:initTabLayout")
        MonitorTime.start()

        // Cleared first so that calling initTabLayout again does not append a second pair of
        // pages; fresh fragment instances are made on every call.
        fragmentList.clear()
        mNetDiskDownloadFragment = NetDiskDownloadFragment()
        mDownloadFragment = CourseDownloadFragment()
        fragmentList.add(FragmentPagerAdapter.PageItem("自有课程", mDownloadFragment))
        fragmentList.add(FragmentPagerAdapter.PageItem("百度网盘", mNetDiskDownloadFragment))
        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)
        // The tab strip is bound only after the pager has its adapter.
        view_page.setAdapter(adapter)
        tab_layout.setViewPager(view_page)
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Keeps the delete label matched to the page just selected; for example, with 3 files
            // selected on page 0 and none on page 1, switching to page 1 changes "删除(3)" to "删除".
            override fun onPageSelected(position: Int) {
                refreshFileSelect()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The listener is added before the page is set, so a move to page 1 here also goes through
        // refreshFileSelect.
        if (type == TYPE_NET) {
            view_page.setCurrentItem(1)
        } else {
            view_page.setCurrentItem(0)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:initTabLayout")
    }
    fun getAdapter(): FragmentPagerAdapter? {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:getAdapter")
        MonitorTime.start()
        return adapter
    }

    fun setAdapter(adapter: FragmentPagerAdapter?) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:setAdapter")
        MonitorTime.start()
        this.adapter = adapter
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:setAdapter")
    }

    fun getType(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:getType")
        MonitorTime.start()
        return type
    }

    fun setType(type: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:setType")
        MonitorTime.start()
        this.type = type
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:setType")
    }

    // No data loading happens here; the method only logs and times itself.
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:loadData")
    }

    fun getMNetDiskDownloadFragment(): NetDiskDownloadFragment? {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:getMNetDiskDownloadFragment")
        MonitorTime.start()
        return mNetDiskDownloadFragment
    }

    fun setMNetDiskDownloadFragment(mNetDiskDownloadFragment: NetDiskDownloadFragment?) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:setMNetDiskDownloadFragment")
        MonitorTime.start()
        this.mNetDiskDownloadFragment = mNetDiskDownloadFragment
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:setMNetDiskDownloadFragment")
    }

    fun getMDownloadFragment(): CourseDownloadFragment? {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:getMDownloadFragment")
        MonitorTime.start()
        return mDownloadFragment
    }

    fun setMDownloadFragment(mDownloadFragment: CourseDownloadFragment?) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:setMDownloadFragment")
        MonitorTime.start()
        this.mDownloadFragment = mDownloadFragment
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:setMDownloadFragment")
    }

    fun getEditLayoutShowing(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:getEditLayoutShowing")
        MonitorTime.start()
        return editLayoutShowing
    }

    fun setEditLayoutShowing(editLayoutShowing: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:setEditLayoutShowing")
        MonitorTime.start()
        this.editLayoutShowing = editLayoutShowing
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:setEditLayoutShowing")
    }

    // Both fragments are switched into edit mode whatever page is shown, so swiping to the other
    // page while editing still shows selection controls; the button text changes to the cancel
    // string.
    private fun showEditView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:showEditView")
        MonitorTime.start()
        editLayoutShowing = true
        cl_bottom_edit.setVisibility(View.VISIBLE)
        if (mNetDiskDownloadFragment != null) {
            mNetDiskDownloadFragment!!.showEditLayout(editLayoutShowing)
        }
        if (mDownloadFragment != null) {
            mDownloadFragment!!.showEditLayout(editLayoutShowing)
        }
        tv_edit.setText(R.string.str_cancel)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:showEditView")
    }

    // Undoes showEditView for both fragments and hides the bottom bar; the button text goes back
    // to the edit string.
    private fun hideEditView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:hideEditView")
        MonitorTime.start()
        editLayoutShowing = false
        cl_bottom_edit.setVisibility(View.GONE)
        if (mNetDiskDownloadFragment != null) {
            mNetDiskDownloadFragment!!.showEditLayout(editLayoutShowing)
        }
        if (mDownloadFragment != null) {
            mDownloadFragment!!.showEditLayout(editLayoutShowing)
        }
        tv_edit.setText(R.string.str_setting_edit)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:hideEditView")
    }

    fun isSelectAll(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:isSelectAll")
        MonitorTime.start()
        return isSelectAll
    }

    fun setSelectAll(selectAll: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:setSelectAll")
        MonitorTime.start()
        isSelectAll = selectAll
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:setSelectAll")
    }

    /**
     * 删除
     */
    private fun onDelClick() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:onDelClick")
        MonitorTime.start()
        // Only the fragment of the visible page deletes its selection: index 0 goes to the course
        // fragment and any other index to the net disk fragment.
        if (view_page.getCurrentItem() == 0) {
            if (mDownloadFragment != null) {
                mDownloadFragment!!.delAllSelect()
            }
        } else {
            if (mNetDiskDownloadFragment != null) {
                mNetDiskDownloadFragment!!.delAllSelect()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:onDelClick")
    }

    /**
     * 全选
     */
    private fun onSelectAllClick() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:onSelectAllClick")
        MonitorTime.start()
        // The flag is flipped before it is used, so the icon and the fragment get the new value;
        // for example, false becomes true, the selected icon is shown and selectAll(true) is
        // called.
        isSelectAll = !isSelectAll
        if (isSelectAll) {
            iv_select_all.setImageResource(R.mipmap.ic_file_selected)
        } else {
            iv_select_all.setImageResource(R.mipmap.ic_file_un_select)
        }
        if (view_page.getCurrentItem() == 0) {
            if (mDownloadFragment != null) {
                mDownloadFragment!!.selectAll(isSelectAll)
            }
        } else {
            if (mNetDiskDownloadFragment != null) {
                mNetDiskDownloadFragment!!.selectAll(isSelectAll)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:onSelectAllClick")
    }

    /**
     * 获取已经选择的文件数量
     */
    private fun getSelectFileNumber(): Int? {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:getSelectFileNumber")
        MonitorTime.start()
        // Stays null when the matching fragment reference is null or the page index is neither 0
        // nor 1; refreshFileSelect treats null the same as 0.
        var selectFileNumber: Int? = null
        if (view_page.getCurrentItem() == 0) {
            if (mDownloadFragment != null) {
                selectFileNumber = mDownloadFragment!!.getSelectFileNumber()
            }
        } else if (view_page.getCurrentItem() == 1) {
            if (mNetDiskDownloadFragment != null) {
                selectFileNumber = mNetDiskDownloadFragment!!.getSelectFileNumber()
            }
        }
        return selectFileNumber
    }

    fun refreshFileSelect() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyDownloadActivity", "method:refreshFileSelect")
        MonitorTime.start()
        val num = getSelectFileNumber()
        // Builds the delete label from the count: null or 0 gives "删除", while 2 gives "删除(2)".
        if (num == null || num == 0) {
            tv_del.setText("删除")
        } else {
            tv_del.setText("删除($num)")
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/MyDownloadActivity","method:refreshFileSelect")
    }

    companion object {
        /**
         * Values for the "type" extra: TYPE_OWN (0) opens page 0 and TYPE_NET (1) opens page 1.
         */
        val TYPE_OWN = 0
        var TYPE_NET = 1
            private set
        /**
         * 打开activity
         */
        fun newIntent(context: Context, type: Int) {
            val intent = Intent(context, MyDownloadActivity::class.java)
            intent.putExtra("type", type)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
