/*
 * Handles the create-team response for the dialog action's activity: failure shows the returned
 * message, and both paths hide the loading dialog.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper

/**
 * 创建组队成功
 */
class GroupChallengeResultListener(private val handler: GroupChallengeDialogAction) :
    DataHelper.OnResultListener<Void> {
    override fun onFail(code: Int?, message: String?) {
        handler.activity.showToast(message)
        handler.activity.dismissLoadingDialog()
    }

    override fun onSuccess(response: BaseResponse<Void>) {
        handler.activity.dismissLoadingDialog()
        // Reloading the detail makes the screen show the newly created team.
        handler.activity.getContinuousChallengeDetail()
    }
}
