/*
 * Handles the create-single-challenge response for the dialog action's activity: failure shows the
 * returned message, and both paths hide the loading dialog.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper

/**
 * 创建个人挑战结果
 */
class SingleChallengeResultListener(private val handler: SingleChallengeDialogAction) :
    DataHelper.OnResultListener<Void> {
    override fun onFail(code: Int?, message: String?) {
        handler.activity.showToast(message)
        handler.activity.dismissLoadingDialog()
    }

    override fun onSuccess(response: BaseResponse<Void>) {
        handler.activity.dismissLoadingDialog()
        // Reloading the detail makes the screen show the new challenge.
        handler.activity.getContinuousChallengeDetail()
    }
}
