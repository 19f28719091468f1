/*
 * Dialog confirm action that shows loading, closes the dialog and requests a challenge with
 * argument 1, handing the result to SingleChallengeResultListener.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.dialog.CommonAlert2Dialog

/**
 * 创建个人挑战
 */
class SingleChallengeDialogAction(val activity: ContinueStudyChallengeActivity) : (CommonAlert2Dialog) -> Unit {
    override fun invoke(p1: CommonAlert2Dialog) {
        activity.showLoadingDialog()
        p1.dismiss()
        DataManager.getInstance().continuousChallengeCreate(1).subscribe(SingleChallengeResultListener(this))
    }

}
