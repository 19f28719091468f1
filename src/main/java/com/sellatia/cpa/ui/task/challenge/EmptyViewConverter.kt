/*
 * Fills the empty-state row of an EmptyAdapter list with a fixed no-records message and the
 * empty-rank image, used when the list has no entries.
 */
package com.sellatia.cpa.ui.task.challenge

import android.widget.ImageView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 空白Item
 */
object EmptyViewConverter :
    EmptyAdapter.ConvertEmptyView {
    override fun convertEmptyView(holder: ViewHolder) {
        holder.setText(R.id.tv_empty, "暂无记录，立即参与活动成为挑战成功第一人~")
        (holder.getView(R.id.iv_empty) as ImageView).setImageResource(R.mipmap.ic_task_energy_rank_empty)
    }
}
