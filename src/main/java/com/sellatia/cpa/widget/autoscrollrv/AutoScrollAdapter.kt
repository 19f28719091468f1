/*
 * Makes a quick adapter appear endless: once data is non-empty it reports Int.MAX_VALUE items and
 * maps every position back into the list by modulo.
 */
package com.sellatia.cpa.widget.autoscrollrv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class AutoScrollAdapter<T>(layoutId: Int, data: MutableList<T>?) : BaseQuickAdapter<T, BaseViewHolder>(layoutId, data) {
    override fun getItem(position: Int): T {
        return data[position % data.size]
    }

    override fun getItemViewType(position: Int): Int {
        // The divisor is forced to at least 1, so with no data and no headers the modulo never
        // divides by zero.
        return super.getItemViewType(position % (data.size + headerLayoutCount).let{if (it>0) it else 1})
    }

    override fun getItemCount(): Int {
        return if (data.isEmpty()) super.getItemCount() else Int.MAX_VALUE
    }
}
