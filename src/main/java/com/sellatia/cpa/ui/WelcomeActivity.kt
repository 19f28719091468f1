/*
 * Shows a five-page image pager in which only the last page offers a way to continue. Each page is
 * an ImageFragment inside a PageItem with an empty title. The page listener shows v_content on the
 * last page and hides it on the others. Tapping v_content sets appModel.isInit, opens the main
 * screen and finishes this activity.
 */
package com.sellatia.cpa.ui

import android.view.View

import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.ui.home.ImageFragment
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_welcome

    override fun loadData() {

    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.white)
            .statusBarColor(R.color.bg_white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .init()
    }

    override fun initView() {
        // The click can only happen while v_content is visible, which onPageSelected allows at
        // position 4 alone.
        v_content.setOnClickListener {
            appModel.isInit = true
            intentToMain()
            finish()
        }
        // The order of these additions fixes the page order, with pic_welcome_1 first and
        // pic_welcome_5 last.
        val fragmentList = ArrayList<FragmentPagerAdapter.PageItem>()
        fragmentList.add(FragmentPagerAdapter.PageItem("", ImageFragment.newInstance(R.mipmap.pic_welcome_1)))
        fragmentList.add(FragmentPagerAdapter.PageItem("", ImageFragment.newInstance(R.mipmap.pic_welcome_2)))
        fragmentList.add(FragmentPagerAdapter.PageItem("", ImageFragment.newInstance(R.mipmap.pic_welcome_3)))
        fragmentList.add(FragmentPagerAdapter.PageItem("", ImageFragment.newInstance(R.mipmap.pic_welcome_4)))
        fragmentList.add(FragmentPagerAdapter.PageItem("", ImageFragment.newInstance(R.mipmap.pic_welcome_5)))

        val mPageAdapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)
        view_page.adapter = mPageAdapter
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Index 4 is the fifth and last page added above. Changing the page count means
                // changing this literal too.
                if(position == 4){
                    v_content.visibility = View.VISIBLE
                }else{
                    v_content.visibility = View.GONE
                }
            }

        })


        mPageAdapter.notifyDataSetChanged()
    }

    override fun getShowFloating(): Boolean {
        return false
    }
}
