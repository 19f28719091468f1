/*
 * Shows the user's Q&A split into one tab per selected exam subject, with a button that toggles
 * between time and chapter ordering. Each tab hosts a QASubjectFragment built from the subject's
 * code. The sort choice is not applied here; it is broadcast as an event for the pages to act on.
 * Opening the screen also asks the server to clear the Q&A reminder.
 */
package com.sellatia.cpa.ui.my.qa

import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter

class MyQAActivity : BaseActivity() {
    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem>? = null
    var adapter: FragmentPagerAdapter? = null
    /**
     * Holds the current ordering. It starts as time ordering and flips on each tap of the sort
     * button.
     */
    var selectType = TYPE_TIME

    companion object {
        const val TYPE_CHAPTER = "type_chapter"
        const val TYPE_TIME = "type_time"
    }

    override fun initView() {
        initTabLayout()
        //排序
        findViewById<TextView>(R.id.tv_sort).setOnClickListener {
            // The label shows the mode just switched to. The new mode is then posted under
            // "refresh_select_qa_type".
            if (selectType == TYPE_CHAPTER) {
                selectType = TYPE_TIME
                findViewById<TextView>(R.id.tv_sort).text = "时间排序"
            } else {
                selectType = TYPE_CHAPTER
                findViewById<TextView>(R.id.tv_sort).text = "章节排序"
            }
            postEvent(selectType, "refresh_select_qa_type")
        }
        //清除小红点
        clearRedPoint()
    }

    override fun loadData() {
    }

    private fun initTabLayout() {
        fragmentList = mutableListOf()
        val selectExamTypes: List<ExamTypeBean.Subject> = appModel.selectExamType.children
        // Only subjects marked isSelect become tabs, in their stored order. Each tab is titled
        // with the subject's description, and its fragment gets the subject's dictCode.
        for (i in selectExamTypes.indices) {
            if (selectExamTypes[i].isSelect) {
                fragmentList?.add(FragmentPagerAdapter.PageItem(selectExamTypes[i].dictCodeDescription, QASubjectFragment.newInstance(selectExamTypes[i].dictCode)))
            }
        }
        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<ViewPager>(R.id.view_page).adapter = adapter
        // The tab strip is bound after the adapter is set on the pager, so it can take its tabs
        // from the pages.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById(R.id.view_page))
    }

    override fun layoutId(): Int {
        return R.layout.activity_my_q_a
    }

    private fun clearRedPoint() {
        // Sent each time the view is initialised. Both outcomes are ignored, so a failure does not
        // affect the screen.
        DataManager.getInstance().clearReminder(1).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onSuccess(response: BaseResponse<Void?>) {
            }

            override fun onFail(code: Int?, message: String?) {
            }
        })
    }

}
