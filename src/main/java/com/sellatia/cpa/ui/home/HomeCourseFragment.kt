/*
 * Builds the home course screen from a two-segment switch that posts a tab-change event and a
 * pager of StudyTabFragment pages, one for each selected subject of an ExamTypeBean. initView must
 * call initTabLayout before setCategory, because fragmentList and adapter stay null until then and
 * setCategory's null-safe calls would do nothing. The pages are rebuilt when the
 * refresh_select_subject subscriber receives a bean. After each rebuild, and whenever a swipe
 * settles, onSelect tells the current page it is shown.
 */
package com.sellatia.cpa.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.event.ChangeHomeCourseTabEvent
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.ui.study.ModifyPlanActivity
import com.sellatia.cpa.ui.study.StudyTabFragment
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.dialog.BottomSelectSubjectDialog

import org.simple.eventbus.Subscriber

class HomeCourseFragment : BaseFragment() {

    /**
     * setCategory clears and refills this same list rather than replacing it.
     */
    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem>? = null
    var adapter: FragmentPagerAdapter? = null
    var selectExamType: ExamTypeBean? = null

    private fun initParentTab() {
        val mTitles = arrayOf("课程", "我的课程")
        requireView().findViewById<SegmentTabLayout>(R.id.tl_course).setTabData(mTitles)
        requireView().findViewById<SegmentTabLayout>(R.id.tl_course)
            .setOnTabSelectListener(object : OnTabSelectListener {
                // Position 0 always posts TAB_ALL. Position 1 posts TAB_MY only when checkLogin
                // returns true; otherwise the segment is moved back to 0 so the highlighted tab
                // matches the content.
                override fun onTabSelect(position: Int) {
                    when (position) {
                        0 -> {
                            postEvent(ChangeHomeCourseTabEvent.TAB_ALL, "change_home_course_tab")
                        }
                        1 -> {
                            if (checkLogin()) {
                                postEvent(ChangeHomeCourseTabEvent.TAB_MY, "change_home_course_tab")
                            } else {
                                requireView().findViewById<SegmentTabLayout>(R.id.tl_course).currentTab = 0
                            }
                        }
                    }
                }

                override fun onTabReselect(position: Int) {
                }
            })
    }


    private fun initTabLayout() {
        fragmentList = ArrayList()
        fragmentList?.clear()
        // The adapter is given fragmentList itself, which setCategory changes in place before
        // calling notifyDataSetChanged.
        adapter = FragmentPagerAdapter(childFragmentManager, fragmentList)
        requireView().findViewById<ViewPager>(R.id.view_page).adapter = adapter
        initParentTab()

        requireView().findViewById<ImageView>(R.id.iv_select_subject).setOnClickListener { showSelectSubjectDialog() }
    }

    /**
     * 设置科目分类
     */
    private fun setCategory(selectExamType: ExamTypeBean) {
        fragmentList?.clear()
        this.selectExamType = selectExamType

        //通过遍历进行获得当前的所有可展示的一级分类
        val mTitles = selectExamType.children.size
        // Only children flagged isSelect become pages, kept in their original order. For example,
        // with three subjects where the second is unselected, the pager holds two pages: the first
        // and the third, each titled by dictCodeDescription and built from dictCode.
        for (i in 0 until mTitles) {
            //获取一级分类
            val subjectBean = selectExamType.children[i] as ExamTypeBean.Subject
            //未被选择的科目跳过
            if (!subjectBean.isSelect)
                continue
            //挑取pageView中需要展示的东西
            val elementDict = selectExamType.children[i] as ExamTypeBean.Subject

            fragmentList?.add(
                FragmentPagerAdapter.PageItem(
                    elementDict.dictCodeDescription,
                    StudyTabFragment.newInstance(
                        elementDict.dictCode
                    )
                )
            )
        }
        adapter?.notifyDataSetChanged()


        // The sliding tabs are bound after the list is refilled, so they show the current page
        // titles.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout)
            .setViewPager(requireView().findViewById(R.id.view_page))
        requireView().findViewById<ViewPager>(R.id.view_page)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Zero is the ViewPager idle state, so the page is notified once a swipe
                    // settles rather than on every scroll step.
                    if (state == 0) {
                        onSelect()
                    }
                }
            })
        //保留的离屏页面数量
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_page)
        // Up to six pages on each side of the current one stay alive, so subject fragments are not
        // recreated while swiping.
        viewPager.offscreenPageLimit = 6

        //通知当前页被选中
        onSelect()

    }

    @Subscriber(tag = "refresh_select_subject")
    fun onRefreshSelectSubject(event: ExamTypeBean) {
        setCategory(event)
    }


    private fun showSelectSubjectDialog() {
        val dialog = BottomSelectSubjectDialog()
        dialog.show(childFragmentManager, "showSelectSubjectDialog")
    }


    override fun layoutId(): Int {
        return R.layout.fragment_home_course
    }

    override fun loadData() {
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        initTabLayout()
        // The first set of pages comes from the exam type held in appModel.
        setCategory(appModel.selectExamType)
        requireView().findViewById<TextView>(R.id.tv_recommend).setOnClickListener {
            if (checkLogin()) {
                intentTo(ModifyPlanActivity::class.java)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            // The guide is recorded as shown under study_modify_plan before the banner is hidden.
            SPUtils.getInstance().setGuideShow("study_modify_plan", true)
            requireView().findViewById<ConstraintLayout>(R.id.cl_modify).visibility = View.GONE
        }
    }


    /**
     * 通知当前页的 StudyTabFragment 已被选中
     */
    fun onSelect() {
        try {
            if (isAdded) {
                // When the list is empty, get throws, and the catch below discards the exception,
                // so no page is notified.
                val item = fragmentList?.get(requireView().findViewById<ViewPager>(R.id.view_page).currentItem)
                val f = item?.fragment
                if (f is StudyTabFragment) {
                    f.onSelect()
                }
            }
        } catch (ignored: Exception) {

        }
    }

}
