/*
 * Displays one or more images full-screen in a swipeable pager, with one PicFragment per string in
 * the "imgs" extra. The companion newIntent overloads pack those strings and a starting index into
 * an Intent and start the activity. initView reads the same two keys back, so the key names must
 * match on both sides. A page listener keeps the counter text in step with the visible page.
 */
package com.sellatia.cpa.ui.common

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.adapter.StateViewPagerAdapter
import kotlinx.android.synthetic.main.activity_show_pic.*

import java.util.ArrayList

class ShowPicActivity : BaseActivity() {

    var fragmentList : MutableList<Fragment>? = null
    var adapter : StateViewPagerAdapter? = null

    companion object {
        /**
         * Wraps a single image in a one-element list and opens it at index 0.
         */
        fun newIntent(context: Context, img : String){
            val list = ArrayList<String>()
            list.add(img)
            newIntent(context, list, 0)
        }

        fun newIntent(context: Context, imgs : ArrayList<String>, currentPosition : Int){
            val intent = Intent(context, ShowPicActivity::class.java)
            intent.putStringArrayListExtra("imgs", imgs)
            intent.putExtra("currentPosition", currentPosition)
            context.startActivity(intent)
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.color_dark)
            .statusBarDarkFont(false)
            .fitsSystemWindows(true)
            .autoDarkModeEnable(true)
            .init()
    }

    override fun initView() {
        val imgList = intent.getStringArrayListExtra("imgs")
        val intExtra = intent.getIntExtra("currentPosition", 0)
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // If the "imgs" extra is absent, iterating it throws, and the empty catch leaves the pager
        // without an adapter.
        try {
            fragmentList = ArrayList()
            for (item in imgList) {
                fragmentList?.add(PicFragment.newInstance(item))
            }
            adapter = StateViewPagerAdapter(supportFragmentManager, fragmentList)
            imp_pic.adapter = adapter
            imp_pic.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // Position is zero-based, so the third of five images shows "3/5".
                    tv_count.setText(String.format("%s/%s",position + 1, imgList.size))
                }
            })
            // Must run after the adapter is set, because a pager with no adapter ignores the
            // requested index.
            imp_pic.setCurrentItem(intExtra)
        }catch (e:Exception){
        }
    }


    override fun layoutId(): Int {
        return R.layout.activity_show_pic
    }

    override fun loadData() {
    }
}
