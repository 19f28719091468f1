package com.sellatia.cpa.ui.analysis.qa

import android.content.Context
import android.content.Intent

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseViewPageActivity
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_energy_record.*

/**
 * The questions asked on one topic: all of them on the first page, the user's own on the second.
 */
class QAListActivity : BaseViewPageActivity() {

    companion object {
        /**
         * type 0 opens the page of all questions, 1 the page of the user's own.
         */
        fun newIntent(context: Context, topicQO: RequestTopicBean?, type: Int) {
            val intent = Intent(context, QAListActivity::class.java)
            intent.putExtra("data", topicQO)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_energy_record
    }

    override fun initView() {
        setTitleText("问答")
        val topicQO = intent.getSerializableExtra("data") as RequestTopicBean?
        setFragmentList(
            listOf(
                FragmentPagerAdapter.PageItem("全部问答", AllQAListFragment.newInstance(topicQO)),
                FragmentPagerAdapter.PageItem("我的问答", MyQAListFragment.newInstance(topicQO))
            )
        )
        view_page.currentItem = intent.getIntExtra("type", 0)
    }

    override fun loadData() {
    }
}
