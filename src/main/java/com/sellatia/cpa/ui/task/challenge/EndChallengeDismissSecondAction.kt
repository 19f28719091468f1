/*
 * Dialog callback for the end-challenge close action; like the cancel action it only dismisses the
 * dialog.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.util.dialog.CommonAlert2Dialog

/**
 * 结束挑战/关闭对话框
 */
object EndChallengeDismissSecondAction : (CommonAlert2Dialog) -> Unit {
    override fun invoke(p1: CommonAlert2Dialog) {
        p1.dismiss()
    }

}
