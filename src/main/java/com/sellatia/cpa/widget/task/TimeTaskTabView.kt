/*
 * Supplies the item layout and drawing hooks of a BaseHorizontal strip for
 * TopicChallengeBean.Configs entries, labelling each tab with its hour count and a success badge.
 * bindData draws the blue default look, and onItemSelected and onItemUnSelect switch between that
 * look and a highlighted one.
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

class TimeTaskTabView : BaseHorizontal<TopicChallengeBean.Configs> {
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

        bgView.setBackgroundColor(Color.parseColor("#52BDFA"))
        tvInfo.setBackgroundColor(Color.parseColor("#3DB0F2"))
        tvTitle.text = "${data.hour}小时"
        // The badge is removed with GONE when successNum is zero or below, so it takes no space.
        // For example, successNum 3 shows 成功3次.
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
        // The selected background is an image resource rather than a colour. It stays until
        // onItemUnSelect sets the plain colour again.
        bgView.setBackgroundResource(R.mipmap.pic_challenge_task_selected)
        tvInfo.setBackgroundColor(Color.parseColor("#F69F67"))
    }

    /**
     * This repeats the colours from bindData so that a deselected tab looks like a freshly bound
     * one. Change both places together.
     */
    override fun onItemUnSelect(holder: ViewHolder, data: TopicChallengeBean.Configs) {
        var bgView = holder.getView<View>(R.id.v_bg)
        var tvInfo = holder.getView<TextView>(R.id.tv_success_times)
        bgView.setBackgroundColor(Color.parseColor("#52BDFA"))
        tvInfo.setBackgroundColor(Color.parseColor("#3DB0F2"))
    }

}
