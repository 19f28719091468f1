/*
 * Shows a bottom dialog for one study package with two swipeable comment pages, both built from
 * packageBean. A tab strip sits above the pages, and a cancel icon dismisses the dialog. All setup
 * runs in onViewCreated because every lookup goes through requireView. Switching pages refreshes
 * the newly selected page when its fragment supports it.
 */
package com.sellatia.cpa.ui.study

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.ui.home.topic.TopicTabFragment
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.dialog.BaseBottomDialog

class StudyPackageCommentDialog(var packageBean: StudyPackageDetailBean):BaseBottomDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_study_package_comment,container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabLayout()
        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener{
            dismiss()
        }
    }

    private fun initTabLayout() {
        // The order of this list sets both page order and tab order, and onPageSelected reads the
        // same list again to find the selected fragment.
        val fragmentList = ArrayList<FragmentPagerAdapter.PageItem>()
        fragmentList.add(FragmentPagerAdapter.PageItem("学习讨论", StudyCommentFragment.newInstance(packageBean)))
        fragmentList.add(FragmentPagerAdapter.PageItem("求助", StudyCommentHelpFragment.newInstance(packageBean)))

        // The child fragment manager makes the page fragments belong to this dialog rather than to
        // its host.
        val adapter = FragmentPagerAdapter(childFragmentManager, fragmentList)
        val viewPager = requireView().findViewById<ViewPager>(R.id.view_page)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // position indexes fragmentList: selecting the second tab gives 1, which is the
            // fragment from StudyCommentHelpFragment.newInstance.
            override fun onPageSelected(position: Int) {
                //刷新
                val fragment = fragmentList[position].fragment
                // Only pages that are TopicTabFragment instances get refreshed, and any other page
                // is left as it was.
                if (fragment is TopicTabFragment) {
                    fragment.refresh()
                }
            }
        })
        // This runs after the adapter is set because the tab strip builds its tabs from the
        // pager's adapter.
        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(viewPager)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
