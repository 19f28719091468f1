/*
 * Reuses the notice list for notice type 2 with its own item layout.
 */
package com.sellatia.cpa.ui.notice

import com.sellatia.cpa.R

class InteractiveNoticeFragment:NoticeListFragment() {
    override fun getItemLayout(): Int {
        return R.layout.item_interactive_notice_list
    }

    override val noticeType: Int
        get() = 2
}
