/*
 * Hosts the notes screen: a ViewPager with four tabs and an export control that only the chapter
 * tab acts on. Tapping iv_export on another tab switches to page 1 and opens the export layout,
 * while on page 1 it toggles that layout. Showing or hiding the layout flips onExport and tells
 * fragmentChapter through onExportWrongBook, and tv_export runs its doExport. Page changes hide
 * iv_export past page 1 and close export mode whenever page 1 is left.
 */
package com.sellatia.cpa.ui.note

import android.view.View

import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_collect.*

/**
 * 笔记
 */
class NoteActivity : BaseActivity() {
   // Set in initTabLayout; fragmentChapter keeps the instance placed in fragmentList so export
   // calls reach that same fragment.
   var adapter:FragmentPagerAdapter?=null
    var fragmentChapter:ChapterNoteFragment?=null

    override fun layoutId(): Int {
        return R.layout.activity_collect
    }

    override fun initView() {
        initTabLayout()
        setTitleText(getString(R.string.str_node))
        iv_export.setOnClickListener {
            // Page 1 is the chapter tab by fragmentList order; tv_export visibility serves as the
            // toggle state.
            if(view_page.currentItem!=1){
                goExportAndShow()
            }else{
                if(tv_export.visibility == View.GONE){
                    showExportLayout()
                }else{
                    hideExportLayout()
                }
            }
        }

        tv_export.setOnClickListener {
            // Does nothing while fragmentChapter is still null.
            fragmentChapter?.doExport()
        }
    }

    fun showExportLayout(){
        tv_export.visibility=View.VISIBLE
        onExport = true
        fragmentChapter?.onExportWrongBook(true)
    }

    fun hideExportLayout(){
        tv_export.visibility=View.GONE
        onExport = false
        fragmentChapter?.onExportWrongBook(false)
    }

    private fun goExportAndShow() {
        // 跳转至章节笔记并展开导出
        view_page.currentItem = 1
        showExportLayout()
    }

    private val fragmentList = mutableListOf<FragmentPagerAdapter.PageItem>()
    private fun initTabLayout() {
        // Cleared so a repeated call does not append a second set of pages.
        fragmentList.clear()
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_the_latest), NewNoteFragment()))

        fragmentChapter=ChapterNoteFragment()
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_chapter), fragmentChapter))
        fragmentList.add(FragmentPagerAdapter.PageItem(getString(R.string.str_subject_column), SubjectNoteFragment.newInstance(1)))
        fragmentList.add(FragmentPagerAdapter.PageItem("速刷题", SubjectNoteFragment.newInstance(2)))
        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)
        view_page.adapter = adapter
        tab_layout.setViewPager(view_page)


        view_page.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Pages 2 and 3 hide the export icon; pages 0 and 1 show it, so export can start
                // from the latest tab too.
                if (view_page.currentItem > 1){
                    iv_export.visibility = View.GONE
                }else{
                    iv_export.visibility = View.VISIBLE
                }

                // Leaving page 1 always ends export mode, so onExport is false on every other
                // page.
                if(view_page.currentItem!=1){
                    hideExportLayout()
                }
            }

        })
    }

    override fun loadData() {
    }

    // Tracks tv_export visibility: true only between showExportLayout and the next
    // hideExportLayout.
    var onExport: Boolean=false
}
