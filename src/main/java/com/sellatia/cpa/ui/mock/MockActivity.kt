/*
 * Shows two MockListFragment tabs, one for TYPE_MOCK and one for TYPE_REAL, in a tab layout that
 * swaps them into R.id.fm_content. The "type" extra set by newIntent picks the opening tab:
 * TYPE_MOCK opens tab 0, and any other value opens tab 1. Selecting or reselecting a tab sends a
 * click event to SellaTiaCollect, MOCK for tab 0 and MOCK_REAL for any other tab.
 */
package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.collect.CollectClickEvent
import com.sellatia.cpa.collect.SellaTiaCollect
import kotlinx.android.synthetic.main.activity_mokao.*

class MockActivity : BaseActivity() {
    var fragmentList: ArrayList<Fragment>? = null

    companion object {
        /**
         * Starts the activity itself instead of returning the Intent; type is compared against
         * MockListFragment.TYPE_MOCK.
         */
        fun newIntent(context: Context, type: Int) {
            val intent = Intent(context, MockActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_mokao

    override fun initView() {
        val mMockTitles = arrayOf("模考", "历年真题")
        fragmentList = ArrayList()
        fragmentList?.add(MockListFragment.newInstance(MockListFragment.TYPE_MOCK))
        fragmentList?.add(MockListFragment.newInstance(MockListFragment.TYPE_REAL))
        // Titles and fragments are paired by index, so the order of both lists must stay the same:
        // index 0 is the mock list and index 1 is the real list.
        tl_mock.setTabData(mMockTitles, this, R.id.fm_content, fragmentList)
        tl_mock.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0){
                    SellaTiaCollect.clickEvent(context = this@MockActivity, clickEvent = CollectClickEvent.MOCK)
                }else{
                    SellaTiaCollect.clickEvent(context = this@MockActivity, clickEvent = CollectClickEvent.MOCK_REAL)
                }
            }

            override fun onTabReselect(position: Int) {
                // Reselecting reports the same event as selecting, so a repeated tap on the
                // current tab is counted as well.
                if (position == 0){
                    SellaTiaCollect.clickEvent(context = this@MockActivity, clickEvent = CollectClickEvent.MOCK)
                }else{
                    SellaTiaCollect.clickEvent(context = this@MockActivity, clickEvent = CollectClickEvent.MOCK_REAL)
                }
            }
        })
        // If the extra is missing it defaults to TYPE_MOCK, which opens tab 0.
        val type = intent.getIntExtra("type", MockListFragment.TYPE_MOCK)
        if (type == MockListFragment.TYPE_MOCK) {
            tl_mock.currentTab = 0
        } else {
            tl_mock.currentTab = 1
        }
    }

    override fun loadData() {
    }
}
