/*
 * Shows the pre-exam notice for a MockDetailBean passed as the serializable "data" extra:
 * duration, total score, topic count, an optional exam window and a numbered list of topic types.
 * Tapping enter closes this screen and opens MockRaceTopicActivity when isMockRace is true,
 * otherwise MockTopicActivity, passing true to either one. If the extra is missing, the activity
 * finishes before any view is set up.
 */
package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.ui.mock.race.MockRaceTopicActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_mokao_notice.*
import kotlin.properties.Delegates

class MockNoticeActivity : BaseActivity() {
    /**
     * Delegates.notNull throws if the field is read before it is assigned, so initRvView and the
     * click listener depend on initView assigning it first.
     */
    var data: MockDetailBean by Delegates.notNull()
    var adapter: EmptyAdapter<MockDetailBean.TopicType>? = null
    override fun layoutId(): Int = R.layout.activity_mokao_notice

    override fun initView() {
        setTitleText(getString(R.string.str_notice_befor_exam))
        // When the extra is missing, finish() runs and return skips the rest of initView, so data
        // stays unassigned.
        data = intent.getSerializableExtra("data") as MockDetailBean? ?: run {
            finish()
            return
        }
        btn_enter.setOnClickListener {
            // The notice is finished before the exam screen starts, so Back from the exam does not
            // return here.
            finish()
            if(data.isMockRace){
                MockRaceTopicActivity.newIntent(this,  data , true)
            }else{
                MockTopicActivity.newIntent(this, data, true)
            }
        }
        tv_time.text = "时长： ${DateUtil.sec2String(data.time)}"
        tv_mark.text = "总分： ${data.totalScore}分"
        tv_topic.text = "总题： ${data.topicNum}题"
        // The window line is shown only when both the begin and end values are nonzero. If either
        // is 0L, the view is hidden.
        if (data.examBeginDay != 0L && data.examEndDay != 0L) {
            tv_time_notice.text = "考试时间：${DateUtil.mill2DateDay(data.examBeginDay)}至${DateUtil.mill2DateDay(data.examEndDay)}   只能考1次"
        } else {
            tv_time_notice.visibility = View.GONE
        }
        initRvView()
    }

    private fun initRvView() {
        adapter = object : EmptyAdapter<MockDetailBean.TopicType>(this, R.layout.item_mock_notice, data.topicTypeData) {
            // Here the data parameter shadows the activity field, so inside convert it refers to
            // the row's TopicType.
            override fun convert(holder: ViewHolder, data: MockDetailBean.TopicType, position: Int) {
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val tvContent = holder.getView<TextView>(R.id.tv_content)
                // Numbering starts at one: position 0 is shown as number2CN(1), then "、", then
                // typeContent.
                tvTitle.text = StringUtils.number2CN(position + 1) + "、" + data.typeContent
                tvContent.text = data.description
            }
        }
        rv_notice.adapter = adapter
        rv_notice.layoutManager = RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    override fun loadData() {
    }

    companion object {
        fun newIntent(context: Context, data: MockDetailBean) {
            val intent = Intent(context, MockNoticeActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
