package com.sellatia.baidunetdisk.widget

import com.sellatia.baidunetdisk.utils.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Empty row of the net disk file list: the empty layout is shown as it is.
 */
object EmptyViewConverter : EmptyAdapter.ConvertEmptyView {
    override fun convertEmptyView(holder: ViewHolder) {
    }
}
