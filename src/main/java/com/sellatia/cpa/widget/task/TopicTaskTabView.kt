/*
 * Supplies the item layout and drawing hooks of a BaseHorizontal strip for
 * TopicChallengeBean.Configs entries, numbering each tab by position and adding a success badge.
 * bindData draws the purple default look, and onItemSelected and onItemUnSelect switch between
 * that look and a highlighted one.
 */
package com.sellatia.cpa.widget.task

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.task.challenge.TopicChallengeBean
import com.sellatia.cpa.widget.BaseHorizontal
import com.zhy.adapter.recyclerview.base.ViewHolder

class TopicTaskTabView : BaseHorizontal<TopicChallengeBean.Configs> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)

    override fun getItemLayoutId(): Int {
        return R.layout.view_challenge_task_tab
    }

    override fun bindData(holder: ViewHolder, data: TopicChallengeBean.Configs, postion: Int) {
        var bgView = holder.getView<View>(R.id.v_bg)
        var tvTitle = holder.getView<TextView>(R.id.tv_title)
        var tvInfo = holder.getView<TextView>(R.id.tv_success_times)

        bgView.setBackgroundColor(Color.parseColor("#967EFF"))
        tvInfo.setBackgroundColor(Color.parseColor("#AB97FF"))
        // The title comes from the list position, not from the data. Position 0 shows 任务1.
        tvTitle.text = "任务${postion + 1}"
        // Zero or negative successNum hides the badge with GONE so it takes no space. A count of 2
        // shows 成功2次.
        if(data.successNum > 0){
            tvInfo.visibility = View.VISIBLE
            tvInfo.text = "成功${data.successNum}次"
        }else {
            tvInfo.visibility = View.GONE
        }
    }

    override fun onItemSelected(holder: ViewHolder, data: TopicChallengeBean.Configs) {
        var bgView = holder.getView<View>(R.id.v_bg)
        var tvInfo = holder.getView<TextView>(R.id.tv_success_times)
        // The image background replaces the plain colour until onItemUnSelect resets it.
        bgView.setBackgroundResource(R.mipmap.pic_challenge_task_selected)
        tvInfo.setBackgroundColor(Color.parseColor("#FF9E33"))
    }

    /**
     * These colours must match bindData, or a deselected tab would differ from a freshly bound
     * unselected one.
     */
    override fun onItemUnSelect(holder: ViewHolder, data: TopicChallengeBean.Configs) {
        var bgView = holder.getView<View>(R.id.v_bg)
        var tvInfo = holder.getView<TextView>(R.id.tv_success_times)
        bgView.setBackgroundColor(Color.parseColor("#967EFF"))
        tvInfo.setBackgroundColor(Color.parseColor("#AB97FF"))
    }

}
