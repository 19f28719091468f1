/*
 * Click handler for the cancel-team dialog whose onClick does nothing.
 */
package com.sellatia.cpa.ui.task.challenge

import android.view.View

/**
 * 取消组队对话框 不操作
 */
object CancelGroupNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
