/*
 * Shows four collected-question pages in a ViewPager tied to a sliding tab strip, with an export
 * mode that only the page at index 1 (ChapterCollectFragment) uses. The export icon jumps to index
 * 1 and enters export mode, or toggles the mode when index 1 is already showing; the export text
 * then asks that fragment to export. Page changes hide the icon past index 1 and leave export mode
 * whenever index 1 is not shown. initTabLayout must run first so fragmentChapter is set before any
 * listener uses it.
 */
package com.sellatia.cpa.ui.collect

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter

class CollectActivity : BaseActivity() {

    private val fragmentList: MutableList<FragmentPagerAdapter.PageItem> =
        mutableListOf<FragmentPagerAdapter.PageItem>()
    var adapter: FragmentPagerAdapter? = null
    /**
     * Set only by showExportLayout and hideExportLayout, so it mirrors whether tv_export is
     * visible.
     */
    var onExport = false
    /**
     * The same instance handed to the adapter at index 1, so export calls go to that page object.
     */
    var fragmentChapter: ChapterCollectFragment? = null

    override fun layoutId(): Int {
        return R.layout.activity_collect
    }

    override fun initView() {
        initTabLayout()
        val title: String = getString(R.string.str_topic_collect)
        setTitleText(title)
        findViewById<ImageView>(R.id.iv_export).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // Any page other than index 1 is first switched to index 1. On index 1, the
                // visibility of tv_export serves as the toggle state.
                if (findViewById<ViewPager>(R.id.view_page).getCurrentItem() != 1) {
                    goExportAndShow()
                } else {
                    if (findViewById<TextView>(R.id.tv_export).getVisibility() == View.GONE) {
                        showExportLayout()
                    } else {
                        hideExportLayout()
                    }
                }
            }
        })
        findViewById<TextView>(R.id.tv_export).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                fragmentChapter?.doExport()
            }
        })
    }

    override fun loadData() {
    }

    private fun initTabLayout() {
        // Clearing first keeps the page list from doubling if this runs again.
        fragmentList.clear()
        fragmentList.add(
            FragmentPagerAdapter.PageItem(
                getString(R.string.str_the_latest),
                NewCollectFragment()
            )
        )
        fragmentChapter = ChapterCollectFragment()
        fragmentList.add(
            FragmentPagerAdapter.PageItem(
                getString(R.string.str_object_topic),
                fragmentChapter
            )
        )
        fragmentList.add(
            FragmentPagerAdapter.PageItem(
                getString(R.string.str_subject_topic),
                SubjectCollectFragment.newInstance(1)
            )
        )
        // The order of adds fixes the indices: 0 latest, 1 chapter, 2 subject with argument 1, and
        // 3 with the literal title and argument 2.
        fragmentList.add(
            FragmentPagerAdapter.PageItem(
                "速刷题",
                SubjectCollectFragment.newInstance(2)
            )
        )

        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<ViewPager>(R.id.view_page).setAdapter(adapter)
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_page))
        findViewById<ViewPager>(R.id.view_page)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                public override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                public override fun onPageScrollStateChanged(state: Int) {
                }

                public override fun onPageSelected(position: Int) {
                    // The icon shows only on pages 0 and 1. For example, selecting page 2 or 3
                    // hides it.
                    if (findViewById<ViewPager>(R.id.view_page).getCurrentItem() > 1) {
                        findViewById<ImageView>(R.id.iv_export).setVisibility(View.GONE)
                    } else {
                        findViewById<ImageView>(R.id.iv_export).setVisibility(View.VISIBLE)
                    }
                    // Leaving index 1 always ends export mode. Selecting page 0 also calls
                    // onExportWrongBook(false) even when the mode was already off.
                    if (findViewById<ViewPager>(R.id.view_page).getCurrentItem() != 1) {
                        hideExportLayout()
                    }
                }
            })
    }

    private fun goExportAndShow() {
        // The page listener then sees index 1 and keeps export mode, so showExportLayout below is
        // not undone.
        findViewById<ViewPager>(R.id.view_page).setCurrentItem(1)
        showExportLayout()
    }

    /**
     * Keeps the text visibility, onExport and the fragment's export state in step, as
     * hideExportLayout does in reverse.
     */
    fun showExportLayout() {
        findViewById<TextView>(R.id.tv_export).setVisibility(View.VISIBLE)
        onExport = true
        fragmentChapter?.onExportWrongBook(true)
    }

    fun hideExportLayout() {
        findViewById<TextView>(R.id.tv_export).setVisibility(View.GONE)
        onExport = false
        fragmentChapter?.onExportWrongBook(false)
    }
}
