/*
 * Dialog confirm action that shows loading, closes the dialog and requests a challenge with
 * argument 2 (the single action passes 1), handing the result to GroupChallengeResultListener.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.dialog.CommonAlert2Dialog

/**
 * 组队挑战继续学习对话框
 */
class GroupChallengeDialogAction(val activity: ContinueStudyChallengeActivity) : (CommonAlert2Dialog) -> Unit {
    override fun invoke(p1: CommonAlert2Dialog) {
        activity.showLoadingDialog()
        p1.dismiss()
        DataManager.getInstance().continuousChallengeCreate(2).subscribe(GroupChallengeResultListener(this))
    }

}
