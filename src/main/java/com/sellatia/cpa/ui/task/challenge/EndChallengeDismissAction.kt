/*
 * Dialog callback for the end-challenge cancel button; it only dismisses the dialog.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.util.dialog.CommonAlert2Dialog

/**
 * 结束挑战/取消对话框
 */
object EndChallengeDismissAction : (CommonAlert2Dialog) -> Unit {
    override fun invoke(p1: CommonAlert2Dialog) {
        p1.dismiss()
    }

}
