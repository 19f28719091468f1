/*
 * Handles the cancel-team response for the activity held by the click listener: failure shows the
 * returned message, and both paths hide the loading dialog.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper

/**
 * 取消组队成功
 */
class CancelGroupResultListener(private val handler: CancelGroupClickListener) :
    DataHelper.OnResultListener<Void> {
    override fun onFail(code: Int?, message: String?) {
        handler.activity.showToast(message)
        handler.activity.dismissLoadingDialog()
    }

    override fun onSuccess(response: BaseResponse<Void>) {
        handler.activity.dismissLoadingDialog()
        // Reloading the detail redraws the screen without the cancelled team.
        handler.activity.getContinuousChallengeDetail()
    }
}
