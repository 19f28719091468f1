/*
 * Click handler for the notify-teammate dialog whose onClick does nothing.
 */
package com.sellatia.cpa.ui.task.challenge

import android.view.View

/**
 * 给队友发消息对话框不操作
 */
object SendNoticeDialogNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
