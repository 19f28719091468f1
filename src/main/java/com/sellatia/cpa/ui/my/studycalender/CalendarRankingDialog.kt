/*
 * Dialog that shows a rank list, handed in through the arguments by newInstance, as three
 * swipeable pages under a tab strip. Each page is a RankingFragment built from the same list plus
 * an index from 1 to 3, titled study time, question count and objective-question score rate. Page
 * selections are passed on to changeToPosition.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.calendar.SubjectStudyDataBean
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.dialog.BaseAlertDialog

import kotlinx.android.synthetic.main.dialog_calendar_ranking.*

class CalendarRankingDialog : BaseAlertDialog() {

    var adapter: FragmentPagerAdapter? = null

    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem>? = null

    override fun layoutId(): Int {
        return R.layout.dialog_calendar_ranking
    }

    override fun initView() {
        initTabLayout()
    }

    private fun initTabLayout() {
        fragmentList = ArrayList()
        fragmentList!!.clear()

        // A missing or null "mRankList" argument leaves the page list empty, so the pager is set
        // up with no pages.
        val rankingList = arguments?.getSerializable("mRankList") as SubjectStudyDataBean.RankList?

        if (rankingList != null) {
            // Pages are added in tab order, and each gets its own index of 1, 2 or 3 together with
            // the same list.
            fragmentList?.add(FragmentPagerAdapter.PageItem("学习时长", RankingFragment.newInstance(1, rankingList)))
            fragmentList?.add(FragmentPagerAdapter.PageItem("做题量", RankingFragment.newInstance(2, rankingList)))
            fragmentList?.add(FragmentPagerAdapter.PageItem("客观题得分率", RankingFragment.newInstance(3, rankingList)))
        }

        adapter = FragmentPagerAdapter(childFragmentManager, fragmentList)
        view_page.adapter = adapter
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(p0: Int) {
                changeToPosition(p0)
            }
        })
        // Bound only after the adapter is attached, because the tab strip builds its tabs from the
        // pager's pages.
        tab_layout.setViewPager(view_page)
    }

    private fun changeToPosition(pos: Int) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(mRankList: SubjectStudyDataBean.RankList): CalendarRankingDialog {
            val args = Bundle()
            args.putSerializable("mRankList", mRankList)
            val fragment = CalendarRankingDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
