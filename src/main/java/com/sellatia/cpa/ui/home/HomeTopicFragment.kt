/*
 * Shows the chosen exam type's subjects as tabs over a pager, with one TopicTabFragment per
 * subject, and keeps the shared appModel selection in step with the visible page. initView creates
 * an empty adapter first and then fills it through setCategory. setCategory runs again whenever a
 * "refresh_select_subject" event delivers a new exam type. listSelect and fragmentList are kept
 * index-aligned, so one pager position maps to both a subject and its page. Changing page writes
 * appModel.selectSubject and posts "tag_on_select_category_child"; once scrolling settles, the
 * visible TopicTabFragment is asked to refresh.
 */
package com.sellatia.cpa.ui.home

import android.util.Log
import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.ui.home.topic.TopicTabFragment
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.dialog.BottomSelectSubjectDialog
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

import kotlinx.android.synthetic.main.fragment_home_topic.*

import org.simple.eventbus.Subscriber

/**
首页题库
 */
class HomeTopicFragment : BaseFragment() {
    /**
     * Pager adapter. It holds fragmentList itself, so changes to that list show only after
     * notifyDataSetChanged.
     */
    private var adapter: FragmentPagerAdapter? = null
    /**
     * Pages shown by the pager, in the same order as listSelect.
     */
    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem>?=null
    /**
     * Exam type last passed to setCategory.
     */
    private var selectExamType: ExamTypeBean?=null
    /**
     * Subjects whose isSelect flag is set, in the order of the exam type's children; index i is
     * pager page i.
     */
    private var listSelect: MutableList<ExamTypeBean.Subject>?=null

    /**
     * Each method here records its name through LogSaveManager and times its work with
     * MonitorTime.
     */
    override fun layoutId(): Int {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_home_topic
    }

    override fun initView() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:initView")
        MonitorTime.start()
        // initTabLayout must run before setCategory, because setCategory fills the adapter and
        // lists that initTabLayout creates.
        initTabLayout()
        setCategory(appModel.selectExamType)
        iv_select_subject.setOnClickListener {
            showSelectSubjectDialog()
        }
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:loadData")
        MonitorTime.start()
        // Re-syncs the shared subject with the current page when data loads. It does nothing when
        // no subject is selected.
        if (listSelect?.isNotEmpty() == true) {
            // currentItem indexes listSelect directly, because pages and subjects are created in
            // the same order.
            val select = listSelect!![view_page.currentItem]
            if (appModel.selectSubject.dictCode != select.dictCode) {
                onCategoryChildSelect(select)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:loadData")
    }

    /**
     * TAB
     */
    private fun initTabLayout() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:initTabLayout")
        MonitorTime.start()
        // The adapter keeps a reference to this fragmentList, so setCategory clears and refills
        // this same list rather than replacing it.
        fragmentList = ArrayList()
        listSelect = ArrayList()
        fragmentList?.clear()
        adapter = FragmentPagerAdapter(childFragmentManager, fragmentList)
        view_page.adapter = adapter
        // Keeps up to six pages on each side alive, so switching tabs does not recreate those
        // subject pages.
        view_page.offscreenPageLimit = 6
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                // Refreshes only once the scroll has settled, so dragging past pages does not
                // refresh each one.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    onSelect()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                try {
                    // If the list is null or the position is out of range, the exception is caught
                    // here and the selection stays unchanged.
                    val list = getListSelect()
                    if (list == null) {
                        throw NullPointerException()
                    }
                    onCategoryChildSelect(list[position])
                }catch (ignore:Exception){
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:initTabLayout")
    }

    /**
     * 选择科目/科目下的分类
     * @param data Subject
     */
    private fun onCategoryChildSelect(data: ExamTypeBean.Subject) {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:onCategoryChildSelect")
        MonitorTime.start()
        // Stores the choice in the shared model before posting, so event subscribers can read the
        // same subject from appModel.
        appModel.selectSubject = data

        postEvent(data, "tag_on_select_category_child")
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:onCategoryChildSelect")
    }

    private fun setCategory(data: ExamTypeBean) {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:setCategory")
        MonitorTime.start()
        // This method also runs from an event subscriber, which can fire when the view is gone;
        // nothing is rebuilt then.
        if (view_page == null) {
            MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:setCategory")
            return
        }
        fragmentList?.clear()
        if (listSelect == null) {
            listSelect = ArrayList()
        }
        listSelect?.clear()
        selectExamType = data
        appModel.selectExamType = data
        // Read before anything changes, so the previously chosen subject can be found again in the
        // new list.
        val selectSubject = appModel.selectSubject

        // Stays 0 when no subject matches by description, so the first tab is shown.
        var subjectIndex = 0
        for (i in 0 until data.children.size) {
            if ((data.children[i] as ExamTypeBean.Subject).isSelect) {
                listSelect?.add(data.children[i] as ExamTypeBean.Subject)
            }
        }
        if (listSelect == null) {
            throw NullPointerException()
        }
        for (i in 0 until listSelect!!.size) {
            fragmentList?.add(
                FragmentPagerAdapter.PageItem(
                    listSelect!![i].dictCodeDescription,
                    TopicTabFragment.newInstance(data, listSelect!![i])
                )
            )
            // Matches by description, not dictCode, and the last match wins. Example: selected
            // "Tax" with tabs ["Audit","Tax"] gives subjectIndex 1.
            if (selectSubject.dictCodeDescription == listSelect!![i].dictCodeDescription) {
                subjectIndex = i
            }
        }
        // Runs after fragmentList is refilled and before the tab layout is bound to the pager, so
        // the tabs see the new pages.
        adapter?.notifyDataSetChanged()

        tab_layout.setViewPager(view_page)
        //可能判断有误，则默认显示第一个
        view_page.currentItem = subjectIndex
        // Skipped when no subject is selected, since index 0 would be out of range.
        if (listSelect!!.isNotEmpty()) {
            onCategoryChildSelect(listSelect!![subjectIndex])
        }
        //同步选中的标签
        tab_layout.setCurrentTab(subjectIndex, false)
        // Refreshes the page now shown directly, without waiting for a scroll to settle.
        onSelect()
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:setCategory")
    }

    private fun showSelectSubjectDialog() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:showSelectSubjectDialog")
        MonitorTime.start()
        val dialog = BottomSelectSubjectDialog()
        // Attached to the child fragment manager of this fragment.
        dialog.show(childFragmentManager, "showSelectSubjectDialog")
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:showSelectSubjectDialog")
    }

    /**
     * Receives a new exam type from the event bus and rebuilds every tab for it.
     */
    @Subscriber(tag = "refresh_select_subject")
    fun onRefreshSelectSubject(event: ExamTypeBean) {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:onRefreshSelectSubject")
        MonitorTime.start()
        setCategory(event)
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:onRefreshSelectSubject")
    }

    fun onSelect() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:onSelect")
        MonitorTime.start()
        try {
            // isAdded stops work after detach. An empty fragmentList or out-of-range currentItem
            // throws, the exception is caught, and no page refreshes.
            if (isAdded) {
                val fragment = fragmentList?.get(view_page.currentItem)?.fragment
                if (fragment is TopicTabFragment) {
                    fragment.refresh()
                }
            }
        } catch (e: Exception) {

        }
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:onSelect")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:onDestroyView")
    }

    fun getAdapter(): FragmentPagerAdapter? {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:getAdapter")
        MonitorTime.start()
        return adapter
    }

    fun setAdapter(adapter: FragmentPagerAdapter?) {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:setAdapter")
        MonitorTime.start()
        this.adapter = adapter
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:setAdapter")
    }

    /**
     * The page-change listener reads listSelect through this getter.
     */
    fun getListSelect(): MutableList<ExamTypeBean.Subject>? {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:getListSelect")
        MonitorTime.start()
        return listSelect
    }

    fun setListSelect(listSelect: MutableList<ExamTypeBean.Subject>?) {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:setListSelect")
        MonitorTime.start()
        this.listSelect = listSelect
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:setListSelect")
    }

    fun getSelectExamType(): ExamTypeBean? {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:getSelectExamType")
        MonitorTime.start()
        return selectExamType
    }

    fun setSelectExamType(selectExamType: ExamTypeBean?) {
        LogSaveManager.getInstance()?.record(Log.INFO, "/HomeTopicFragment", "method:setSelectExamType")
        MonitorTime.start()
        this.selectExamType = selectExamType
        MonitorTime.end("com/sellatia/cpa/ui/home/HomeTopicFragment", "method:setSelectExamType")
    }
}
