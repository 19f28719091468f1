package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.bean.MockBean
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The user's attempts at one mock paper, newest first; a row opens that attempt's result.
 */
class MockRecordActivity : BaseRecycleActivity<MockBean.Record>() {

    companion object {
        fun newIntent(context: Context, data: MockBean) {
            val intent = Intent(context, MockRecordActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    private var data: MockBean? = null

    override fun getItemLayout(): Int {
        return R.layout.item_mock_record
    }

    override fun initView() {
        super.initView()
        data = intent.getSerializableExtra("data") as MockBean?
        // The records come with the paper, so there is nothing to page or refresh.
        setLoadMoreAble(false)
        setRefreshAble(false)
        setTitleText(data?.content ?: "")
    }

    override fun requestData(page: Int) {
        setData(data?.records)
    }

    override fun onItemConvert(holder: ViewHolder, data: MockBean.Record, position: Int) {
        // Newest first, so the first row is the latest attempt.
        holder.getView<TextView>(R.id.tv_title).text = "第${getListData()!!.size - position}次"
        holder.getView<TextView>(R.id.tv_score).text = "${data.score}分"
        holder.itemView.setOnClickListener {
            MockResultActivity.newIntent(this, data.examId, MockResultActivity.FROM_MOCK, true)
        }
    }
}
